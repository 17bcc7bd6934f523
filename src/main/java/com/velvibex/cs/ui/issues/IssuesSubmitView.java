/*
 * IssuesSubmitP tells its page the new problem's id once the server accepts it.
 */
package com.velvibex.cs.ui.issues;

public interface IssuesSubmitView {
    void onSubmitSuccess(long problemId);
}
