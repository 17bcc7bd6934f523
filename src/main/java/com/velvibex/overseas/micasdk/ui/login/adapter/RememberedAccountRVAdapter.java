/*
 * Lists saved users by email, one row per User. A tapped row's position, view and user go to the
 * listener set by setOnItemClick. The list passed in is kept as the adapter's data, not copied, so
 * later changes to it show after a RecyclerView notify call.
 */
package com.velvibex.overseas.micasdk.ui.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The remembered accounts (their emails) of the login page's popup.
 */
public class RememberedAccountRVAdapter extends RecyclerView.Adapter<RememberedAccountRVAdapter.Holder> {

    private final LayoutInflater inflater;
    private final List<User> users;
    private OnItemClick<User> onItemClick;

    public RememberedAccountRVAdapter(Context context, @Nullable List<User> users) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.users = users == null ? new ArrayList<>() : users;
    }

    public void setOnItemClick(OnItemClick<User> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here; RecyclerView adds the row itself.
        return new Holder(inflater.inflate(R.layout.mts_item_remembered_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        User user = users.get(position);
        holder.tv_mts_remembered_account.setText(user.getEmail());
        holder.itemView.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Position is read at click time, not taken from bind, since rows can move without
                // rebinding. NO_POSITION (-1), seen while a row is being removed, is skipped.
                int pos = holder.getAdapterPosition();
                // With no listener set, taps do nothing.
                if (onItemClick != null && pos != RecyclerView.NO_POSITION) {
                    onItemClick.onClick(pos, v, users.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tv_mts_remembered_account;

        Holder(@NonNull View itemView) {
            super(itemView);
            tv_mts_remembered_account = itemView.findViewById(R.id.tv_mts_remembered_account);
        }
    }
}
