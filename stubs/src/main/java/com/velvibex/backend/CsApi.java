// Part of the backend stand-in (see BackendServer): the customer service server and its picture upload target.
// Players submit problems (pictures first go to the upload target handed out by upload/amazonS3), poll them and
// chat; staff, whose console is not part of this project, take a problem and reply through cs/staff/reply, and
// reject or close it through cs/staff/end.
// The player's token travels in the "token" parameter.
package com.velvibex.backend;

import com.velvibex.backend.Store.Account;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velvibex.backend.BackendServer.fail;
import static com.velvibex.backend.BackendServer.ok;

public final class CsApi {
    static final int PARAM_ERROR = 10001, TOKEN_INVALID = 10004, NO_SUCH_PROBLEM = 20001, PROBLEM_ENDED = 20002,
            NO_SUCH_FILE = 20003;
    /** Problem status: waiting for staff, taken by staff, rejected, closed. */
    static final int WAITING = 0, TAKEN = 1, REJECTED = 2, CLOSED = 3;

    static class Problem {
        long problem_id, uid, happen_time, create_time;
        int status, score;
        String content, step, game_name;
        List<String> pics = new ArrayList<>();
    }

    static class Msg {
        long msg_id, problem_id, create_time;
        String content;
        boolean is_staff;
        /** Only staff replies are tracked: read once the player's chat showed them. */
        transient boolean read;
    }

    private final BackendServer s;
    private final Map<Long, Problem> problems = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    /** Uploaded pictures by object name; names handed out but not uploaded yet. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Set<String> uploadTargets = new HashSet<>();
    private long nextProblemId = 1, nextMsgId = 1;

    /** A request of the player whose token it carries. */
    private interface PlayerRoute {
        Object handle(BackendServer.Req req, Account a) throws Exception;
    }

    /** A request about the player's own problem named by problem_id. */
    private interface ProblemRoute {
        Object handle(BackendServer.Req req, Problem p);
    }

    private CsApi(BackendServer s) {
        this.s = s;
    }

    public static void register(BackendServer s) {
        CsApi api = new CsApi(s);
        s.route("upload/amazonS3", api.ofPlayer(api::uploadTarget));
        s.route("cs/upload/put", api::uploadPut);
        s.route("cs/upload/file", api::uploadFile);
        s.route("cs/problem/submit", api.ofPlayer(api::submit));
        s.route("cs/problem/info", api.ofProblem((req, p) -> ok(p)));
        s.route("cs/msg/list", api.ofProblem(api::msgList));
        s.route("cs/msg/send", api.ofProblem(api::send));
        s.route("cs/msg/read", api.ofProblem(api::read));
        s.route("cs/msg/unread", api.ofPlayer(api::unread));
        s.route("cs/staff/reply", api::staffReply);
        s.route("cs/staff/end", api::staffEnd);
    }

    /** Checks the token first; the route runs under this object's lock. */
    private BackendServer.Handler ofPlayer(PlayerRoute route) {
        return req -> {
            synchronized (this) {
                Account a = s.store().accountByToken(req.param("token"));
                return a == null ? fail(TOKEN_INVALID, "Login expired, please log in again") : route.handle(req, a);
            }
        };
    }

    private BackendServer.Handler ofProblem(ProblemRoute route) {
        return ofPlayer((req, a) -> {
            Problem p = problem(req);
            return p == null || p.uid != a.userId ? fail(NO_SUCH_PROBLEM, "No such problem") : route.handle(req, p);
        });
    }

    /** Like a presigned storage URL: this server's own address where the file named file_name may be PUT once. */
    private Object uploadTarget(BackendServer.Req req, Account a) throws Exception {
        String name = req.param("file_name");
        if (name.isEmpty() || name.contains("/"))
            return fail(PARAM_ERROR, "file_name is required");
        uploadTargets.add(name);
        Map<String, String> target = new LinkedHashMap<>();
        target.put("url", s.baseUrl() + "cs/upload/put?name=" + URLEncoder.encode(name, "UTF-8"));
        target.put("method", "PUT");
        target.put("header", "x-amz-acl: public-read");
        return ok(target);
    }

    /** Stores the body under the name. A refused upload throws, so the uploader sees an HTTP error as from storage. */
    private synchronized Object uploadPut(BackendServer.Req req) {
        String name = req.param("name");
        if (!"PUT".equals(req.method) || !uploadTargets.remove(name))
            throw new IllegalArgumentException("no upload target " + name);
        if (req.body.length == 0)
            throw new IllegalArgumentException("empty file " + name);
        files.put(name, req.body);
        return ok(null);
    }

    /** The uploaded picture as a page a person (staff) can open in a browser. */
    private synchronized Object uploadFile(BackendServer.Req req) {
        byte[] bytes = files.get(req.param("name"));
        if (bytes == null)
            return fail(NO_SUCH_FILE, "No such file");
        String type = bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
        return "<html><body><img src=\"data:" + type + ";base64," + Base64.getEncoder().encodeToString(bytes) + "\"></body></html>";
    }

    private Object submit(BackendServer.Req req, Account a) {
        if (req.param("problem").isEmpty() || req.param("step").isEmpty() || !req.param("happen_time").matches("\\d+"))
            return fail(PARAM_ERROR, "problem, step and happen_time are required");
        Problem p = new Problem();
        for (String pic : req.param("pics").split(",")) {
            if (pic.isEmpty())
                continue;
            if (!files.containsKey(pic))
                return fail(PARAM_ERROR, "The picture " + pic + " was not uploaded");
            p.pics.add(pic);
        }
        p.problem_id = nextProblemId++;
        p.uid = a.userId;
        p.content = req.param("problem");
        p.step = req.param("step");
        p.happen_time = Long.parseLong(req.param("happen_time"));
        p.game_name = req.param("game_name");
        p.create_time = System.currentTimeMillis() / 1000;
        p.status = WAITING;
        problems.put(p.problem_id, p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("problem_id", p.problem_id);
        return ok(data);
    }

    /** The problem's messages after last_msg_id, oldest first. */
    private Object msgList(BackendServer.Req req, Problem p) {
        long last = req.param("last_msg_id").matches("\\d+") ? Long.parseLong(req.param("last_msg_id")) : 0;
        List<Msg> list = new ArrayList<>();
        for (Msg m : msgs)
            if (m.problem_id == p.problem_id && m.msg_id > last)
                list.add(m);
        return ok(list);
    }

    private Object send(BackendServer.Req req, Problem p) {
        if (req.param("content").isEmpty())
            return fail(PARAM_ERROR, "content is required");
        if (p.status == REJECTED || p.status == CLOSED)
            return fail(PROBLEM_ENDED, "This problem is no longer open");
        return ok(addMsg(p, req.param("content"), false));
    }

    /** Marks the problem's staff replies up to msg_id as read. */
    private Object read(BackendServer.Req req, Problem p) {
        if (!req.param("msg_id").matches("\\d+"))
            return fail(NO_SUCH_PROBLEM, "No such problem");
        long upTo = Long.parseLong(req.param("msg_id"));
        for (Msg m : msgs)
            if (m.problem_id == p.problem_id && m.is_staff && m.msg_id <= upTo)
                m.read = true;
        return ok(null);
    }

    /** How many staff replies to the player's problems are unread. */
    private Object unread(BackendServer.Req req, Account a) {
        int count = 0;
        for (Msg m : msgs)
            if (m.is_staff && !m.read && problems.get(m.problem_id).uid == a.userId)
                count++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return ok(data);
    }

    /** The staff console's part: takes the problem (if still waiting) and adds the reply. */
    private synchronized Object staffReply(BackendServer.Req req) {
        Problem p = problem(req);
        if (p == null)
            return fail(NO_SUCH_PROBLEM, "No such problem");
        if (req.param("text").isEmpty())
            return fail(PARAM_ERROR, "text is required");
        if (p.status == REJECTED || p.status == CLOSED)
            return fail(PROBLEM_ENDED, "This problem is no longer open");
        p.status = TAKEN;
        return ok(addMsg(p, req.param("text"), true));
    }

    /** The staff console's part: rejects (status=2) or closes (status=3, with the player's score) an open problem. */
    private synchronized Object staffEnd(BackendServer.Req req) {
        Problem p = problem(req);
        if (p == null)
            return fail(NO_SUCH_PROBLEM, "No such problem");
        String status = req.param("status");
        if (!status.equals(String.valueOf(REJECTED)) && !status.equals(String.valueOf(CLOSED)))
            return fail(PARAM_ERROR, "status is 2 (rejected) or 3 (closed)");
        String score = req.param("score");
        if (!score.matches("\\d*"))
            return fail(PARAM_ERROR, "score is a number");
        if (p.status == REJECTED || p.status == CLOSED)
            return fail(PROBLEM_ENDED, "This problem is no longer open");
        p.status = Integer.parseInt(status);
        p.score = p.status == CLOSED && !score.isEmpty() ? Integer.parseInt(score) : 0;
        return ok(p);
    }

    private Msg addMsg(Problem p, String content, boolean isStaff) {
        Msg m = new Msg();
        m.msg_id = nextMsgId++;
        m.problem_id = p.problem_id;
        m.content = content;
        m.is_staff = isStaff;
        m.create_time = System.currentTimeMillis();
        msgs.add(m);
        return m;
    }

    /** The problem named by problem_id, or null. */
    private Problem problem(BackendServer.Req req) {
        return req.param("problem_id").matches("\\d+") ? problems.get(Long.parseLong(req.param("problem_id"))) : null;
    }
}
