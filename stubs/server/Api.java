// Stands in for the apps' server, which can't be had: answers each request the two apps make,
// working on the in-memory Store, in the JSON shapes the apps' parsers read.
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

import server.Http.ApiError;
import server.Http.Request;
import server.Http.Response;
import server.Store.Ad;
import server.Store.Attachment;
import server.Store.Card;
import server.Store.Comment;
import server.Store.Company;
import server.Store.Contact;
import server.Store.Invitation;
import server.Store.Jumpsite;
import server.Store.Member;
import server.Store.Membership;
import server.Store.MembershipCard;
import server.Store.Message;
import server.Store.MessageThread;
import server.Store.Post;
import server.Store.Update;
import server.Store.Upload;

/**
 * One request against the store. Every /v1 call but the log-ins and forgot-password needs the
 * access_token (in the URL, or as a form field of a POST) that a log-in issued.
 */
final class Api {

    private final Store store;
    private final String base;

    Api(Store store, String baseUrl) {
        this.store = store;
        this.base = baseUrl;
    }

    Response handle(Request r) throws IOException {
        if (r.is("GET", "images/*")) return image(r.arg(0));
        if (r.is("GET", "uploads/*")) return uploadedFile(store.uploadByName(r.arg(0)));
        if (r.is("GET", "ads/*/impression")) return Response.json(200, adImpression(r.arg(0)));
        if (r.is("GET", "ads/*/click")) return adClick(r.arg(0));
        if (r.is("GET", "v1/files/*")) {
            auth(r);
            return uploadedFile(store.upload(r.arg(0)));
        }
        return Response.json(200, route(r));
    }

    private Object route(Request r) {
        // session and profile
        if (r.is("POST", "v1/login")) return login(r);
        if (r.is("GET", "v1/logout")) return logout(r);
        if (r.is("GET", "v1/me")) return data("user", jumper(auth(r)));
        if (r.is("POST", "v1/me/images")) return changeProfileImage(r);
        if (r.is("POST", "v1/me/profile")) return editProfile(r);
        if (r.is("POST", "v1/me/avatar")) return uploadAvatar(r);
        if (r.is("POST", "v1/files")) return uploadFile(r);
        // the premium (jumpsite) app
        if (r.is("POST", "v1/premium/login")) return premiumLogin(r);
        if (r.is("POST", "v1/premium/login/facebook")) return facebookLogin(r);
        if (r.is("POST", "v1/premium/register")) return register(r);
        if (r.is("POST", "v1/premium/password/forgot")) return forgotPassword(r);
        if (r.is("GET", "v1/premium/*/home")) return premiumHome(r);
        if (r.is("GET", "v1/premium/*/jumpsites")) return premiumJumpsites(r);
        // jumpsites and their members
        if (r.is("GET", "v1/jumpsites")) return myJumpsites(r);
        if (r.is("GET", "v1/jumpsites/public")) return publicJumpsites(r);
        if (r.is("POST", "v1/jumpsites/join")) return join(r);
        if (r.is("GET", "v1/jumpsites/*/posts")) return jumpsitePosts(r);
        if (r.is("GET", "v1/jumpsites/*/members")) return members(r);
        if (r.is("GET", "v1/jumpsites/*/members/*")) return confidentialMembers(r);
        if (r.is("DELETE", "v1/jumpsites/*/members/*")) return removeMember(r);
        if (r.is("DELETE", "v1/jumpsites/*/invitations/*")) return removeInvitation(r);
        if (r.is("POST", "v1/members/invite")) return invite(r);
        if (r.is("POST", "v1/members/*")) return manageMember(r);
        // posts and comments
        if (r.is("POST", "v1/posts")) return sendPost(r);
        if (r.is("DELETE", "v1/posts/*")) return removePost(r);
        if (r.is("GET", "v1/posts/*/comments")) return comments(r);
        if (r.is("GET", "v1/posts/*/like")) return likePost(r);
        if (r.is("POST", "v1/posts/*/spam")) return reportSpam(r);
        if (r.is("POST", "v1/comments")) return sendComment(r);
        if (r.is("DELETE", "v1/comments/*")) return removeComment(r);
        if (r.is("GET", "v1/comments/*/like")) return likeComment(r);
        // updates
        if (r.is("GET", "v1/updates")) return allUpdates(r);
        if (r.is("POST", "v1/updates")) return sendUpdate(r);
        if (r.is("DELETE", "v1/updates/*")) return removeUpdate(r);
        if (r.is("GET", "v1/updates/*/like")) return likeUpdate(r);
        if (r.is("GET", "v1/jumpers/*/updates")) return userUpdates(r);
        // private messages
        if (r.is("GET", "v1/messages")) return threads(r);
        if (r.is("POST", "v1/messages")) return sendMessage(r);
        if (r.is("POST", "v1/messages/reply")) return reply(r);
        if (r.is("GET", "v1/messages/*")) return thread(r);
        if (r.is("DELETE", "v1/messages/*")) return removeThread(r);
        if (r.is("DELETE", "v1/messages/*/*")) return removeMessage(r);
        // cards and contacts
        if (r.is("GET", "v1/contacts")) return contacts(r);
        if (r.is("GET", "v1/contacts/*")) return contactCard(r);
        if (r.is("DELETE", "v1/contacts/*")) return removeContact(r);
        if (r.is("POST", "v1/contacts/block")) return toggleContact(r, true);
        if (r.is("POST", "v1/contacts/favorite")) return toggleContact(r, false);
        if (r.is("POST", "v1/contacts/refer")) return referContact(r);
        if (r.is("POST", "v1/contacts/assign-card")) return assignCard(r);
        if (r.is("GET", "v1/cards")) return myCards(r);
        if (r.is("GET", "v1/memberships")) return memberships(r);
        if (r.is("GET", "v1/memberships/*")) return membershipDetails(r);
        // requests, flow, notifications
        if (r.is("GET", "v1/requests")) return requests(r);
        if (r.is("POST", "v1/requests/contact/accept")) return acceptContact(r);
        if (r.is("POST", "v1/requests/contact/reject")) return rejectContact(r);
        if (r.is("POST", "v1/requests/jumpsite/*")) return answerJumpsiteInvitation(r);
        if (r.is("GET", "v1/flow/posts")) return flow(r, false);
        if (r.is("GET", "v1/flow/comments")) return flow(r, true);
        if (r.is("GET", "v1/notifications")) return notifications(r);
        throw new ApiError(404, "Unknown request: " + r.method + " /" + String.join("/", r.segments));
    }

    // ---------------------------------------------------------------- session and profile

    private Member auth(Request r) {
        String token = r.param("access_token");
        String memberId = token == null ? null : store.tokens.get(token);
        Member member = memberId == null ? null : store.member(memberId);
        if (member == null) throw ApiError.invalidAuthentication();
        return member;
    }

    private void checkApp(String appId, String secret) {
        if (!store.isApp(appId, secret)) throw ApiError.invalidAuthentication();
    }

    private Member checkPassword(Request r) {
        Member member = store.memberByEmail(r.require("email"));
        if (member == null || !member.password.equals(r.param("password"))) {
            throw new ApiError(400, "Invalid email or password.");
        }
        return member;
    }

    private String issueToken(Member member) {
        String token = store.newSecret("tk", 16);
        store.tokens.put(token, member.id);
        return token;
    }

    private Object login(Request r) {
        checkApp(r.param("appId"), r.param("secret"));
        Member member = checkPassword(r);
        return data("accessToken", issueToken(member), "user", jumper(member));
    }

    private Object logout(Request r) {
        Member me = auth(r);
        store.tokens.remove(r.param("access_token"));
        return data("id", me.id, "loggedOut", true);
    }

    private Object changeProfileImage(Request r) {
        Member me = auth(r);
        String type = r.require("type");
        Upload upload = store.uploadByName(r.require("file"));
        if (upload == null || !upload.owner.equals(me.id)) throw new ApiError(404, "Unknown file.");
        if (type.equals("avatar")) me.avatar = "/uploads/" + upload.original;
        else if (type.equals("cover-photo")) me.cover = "/uploads/" + upload.original;
        else throw new ApiError(400, "Unknown type " + type + ".");
        return data("user", jumper(me));
    }

    private Object editProfile(Request r) {
        Member me = auth(r);
        // a blank name is refused, as at Join
        String firstName = r.require("firstName");
        String lastName = r.require("lastName");
        String userName = r.param("username");
        if (!empty(userName)) {
            Member other = store.memberByUserName(userName.trim());
            if (other != null && other != me) throw new ApiError(409, "The username is already taken.");
            me.userName = userName.trim();
        }
        me.firstName = firstName;
        me.lastName = lastName;
        if (!empty(r.param("password"))) me.password = r.param("password");
        return data("user", jumper(me));
    }

    /** The premium app posts the path of a file on the device; this server runs beside it and reads it. */
    private Object uploadAvatar(Request r) {
        Member me = auth(r);
        String path = r.require("file");
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            throw new ApiError(400, "Can not read the file " + path + ".");
        }
        Upload upload = addUpload(me, Paths.get(path).getFileName().toString(), bytes);
        me.avatar = "/uploads/" + upload.original;
        return data("user", jumper(me));
    }

    private Object uploadFile(Request r) {
        Member me = auth(r);
        Http.Part part = r.files.get("file");
        if (part == null) throw new ApiError(400, "Missing file.");
        String name = part.filename.replace('\\', '/');
        Upload upload = addUpload(me, name.substring(name.lastIndexOf('/') + 1), part.data);
        return data("id", upload.id, "filename", obj("original", upload.original));
    }

    private Upload addUpload(Member owner, String fileName, byte[] bytes) {
        Upload upload = new Upload();
        upload.id = store.newId("f");
        upload.owner = owner.id;
        upload.original = upload.id + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        upload.bytes = bytes;
        store.uploads.add(upload);
        return upload;
    }

    // ---------------------------------------------------------------- premium app

    private Company premiumCompany(String premiumId) {
        Company company = premiumId == null ? null : store.company(premiumId);
        if (company == null) throw new ApiError(404, "Unknown premium id " + premiumId + ".");
        return company;
    }

    private Object memberResult(Member member, Company company, MembershipCard card) {
        return data("accessToken", issueToken(member),
                "premium", company(company),
                "card", obj("id", card.id, "card-number", card.cardNumber),
                "jumper", jumper(member));
    }

    /**
     * The member's card of the company. A member without one gets it (and a place in the
     * company's default jumpsite) when registering, or when the company adds members
     * automatically.
     */
    private MembershipCard joinCompany(Member member, Company company, boolean registering) {
        boolean autoAdd = "yes".equals(company.autoAdd);
        MembershipCard card = store.membershipCardOf(member.id, company.id);
        if (card != null) return card;
        if (!registering && !autoAdd) throw new ApiError(403, "You are not a member of " + company.name + ".");
        card = new MembershipCard();
        card.id = store.newId("mc");
        card.jumper = member.id;
        card.company = company.id;
        int number = 1;
        for (MembershipCard c : store.membershipCards) if (c.company.equals(company.id)) number++;
        card.cardNumber = company.cardPrefix + String.format("%04d", number);
        card.accountType = "premium";
        card.status = "active";
        store.membershipCards.add(card);
        Membership membership = store.membership(company.defaultJumpsite, member.id);
        if (membership == null) {
            membership = newMembership(company.defaultJumpsite, member.id, autoAdd ? "member" : "pending");
        } else if (autoAdd && !"blocked".equals(membership.status)) {
            membership.status = "member";
        }
        return card;
    }

    private Member createMember(String firstName, String lastName, String userName, String email, String password) {
        Member member = new Member();
        member.id = store.newId("j");
        member.firstName = firstName;
        member.lastName = lastName;
        member.userName = userName;
        member.email = email;
        member.password = password;
        member.avatar = "slate";
        member.cover = "navy";
        store.members.add(member);
        Card card = new Card();
        card.id = store.newId("k");
        card.jumper = member.id;
        card.cardName = "Personal";
        card.title = firstName + " " + lastName;
        card.design = "design01";
        card.fontColor = "#FFFFFF";
        card.background = "navy";
        store.cards.add(card);
        // invitations sent to this email before it had an account become invitations of the member
        for (Invitation invitation : new ArrayList<>(store.invitations)) {
            if (invitation.email.equalsIgnoreCase(email)) {
                store.invitations.remove(invitation);
                if (store.membership(invitation.jumpsite, member.id) == null) {
                    newMembership(invitation.jumpsite, member.id, "invited");
                }
            }
        }
        return member;
    }

    private Membership newMembership(String jumpsiteId, String jumperId, String status) {
        Membership membership = new Membership();
        membership.jumpsite = jumpsiteId;
        membership.jumper = jumperId;
        membership.role = "member";
        membership.status = status;
        membership.stamp = store.stamp();
        store.memberships.add(membership);
        return membership;
    }

    private Object premiumLogin(Request r) {
        checkApp(r.param("appId"), r.param("secret"));
        Company company = premiumCompany(r.param("premiumId"));
        Member member = checkPassword(r);
        return memberResult(member, company, joinCompany(member, company, false));
    }

    /** Finds the member by facebook id, else by email, else makes one. */
    private Object facebookLogin(Request r) {
        checkApp(r.param("facebook[appId]"), r.param("facebook[secret]"));
        Company company = premiumCompany(r.param("facebook[premiumId]"));
        String facebookId = r.require("facebook[id]");
        String email = r.param("facebook[email]");
        Member member = store.memberByFacebookId(facebookId);
        if (member == null && !empty(email)) member = store.memberByEmail(email);
        if (member == null) {
            if (empty(email)) throw new ApiError(400, "Missing facebook[email].");
            String userName = r.param("facebook[username]");
            if (empty(userName) || store.memberByUserName(userName) != null) userName = "fb." + facebookId;
            member = createMember(r.param("facebook[first-name]"), r.param("facebook[last-name]"),
                    userName, email.trim(), store.newSecret("", 8));
        }
        member.facebookId = facebookId;
        return memberResult(member, company, joinCompany(member, company, false));
    }

    private Object register(Request r) {
        checkApp(r.param("info[appId]"), r.param("info[secret]"));
        Company company = premiumCompany(r.param("info[premiumId]"));
        String email = r.require("info[email]");
        String userName = r.require("info[username]");
        if (store.memberByEmail(email) != null) throw new ApiError(409, "The email address " + email + " is already taken.");
        if (store.memberByUserName(userName) != null) throw new ApiError(409, "The username " + userName + " is already taken.");
        Member member = createMember(r.require("info[first-name]"), r.require("info[last-name]"), userName, email,
                r.require("info[password]"));
        return memberResult(member, company, joinCompany(member, company, true));
    }

    /** Makes a new password and "mails" it: the mail goes to the server's outbox. */
    private Object forgotPassword(Request r) {
        checkApp(r.param("appId"), r.param("secret"));
        Company company = premiumCompany(r.param("premiumId"));
        String email = r.require("email");
        Member member = store.memberByEmail(email);
        if (member == null) throw new ApiError(404, "No member has the email address " + email + ".");
        member.password = store.newSecret("", 4);
        store.outbox.add(new ReplacementServer.Mail(member.email, "Your new " + company.name + " password",
                "Hello " + member.firstName + ",\n\nyour new password is: " + member.password + "\n"));
        return data("email", member.email, "message", "A new password was sent to " + member.email + ".");
    }

    /** Posts of the company's jumpsites the member has joined, with the company's ads among them. */
    private Object premiumHome(Request r) {
        Member me = auth(r);
        Company company = premiumCompany(r.arg(0));
        boolean byComments = "comment".equals(r.param("type"));
        List<Post> posts = new ArrayList<>();
        for (Post p : store.posts) {
            Jumpsite js = store.jumpsite(p.jumpsite);
            if (company.id.equals(js.company) && store.isMember(js.id, me.id) && visible(me, p)
                    && (!byComments || !p.comments.isEmpty())) {
                posts.add(p);
            }
        }
        ToLongFunction<Post> key = byComments ? Post::lastCommentStamp : p -> p.stamp;
        Long before = r.pageId();
        List<Post> page = page(posts, key, before);
        List<Object> thread = new ArrayList<>();
        for (Post p : page) thread.add(post(me, p));
        if (!page.isEmpty() && !store.ads.isEmpty()) {
            int newer = 0;
            for (Post p : posts) if (key.applyAsLong(p) > key.applyAsLong(page.get(0))) newer++;
            Ad ad = store.ads.get((newer / store.pageSize()) % store.ads.size());
            thread.add(Math.min(3, thread.size()), ad(ad));
        }
        return data("thread", thread);
    }

    private Object premiumJumpsites(Request r) {
        Member me = auth(r);
        Company company = premiumCompany(r.arg(0));
        List<Object> list = new ArrayList<>();
        for (Jumpsite js : store.jumpsites) {
            if (!company.id.equals(js.company)) continue;
            Map<String, Object> entry = group(js);
            Membership membership = store.membership(js.id, me.id);
            entry.put("userType", membership != null ? membership.role : "member");
            entry.put("status", membership != null ? membership.status : "");
            list.add(entry);
        }
        return data("jlist", list);
    }

    // ---------------------------------------------------------------- jumpsites and members

    private Jumpsite jumpsite(String id) {
        Jumpsite js = id == null ? null : store.jumpsite(id);
        if (js == null) throw new ApiError(404, "Unknown jumpsite " + id + ".");
        return js;
    }

    private boolean canSee(Member me, Jumpsite js) {
        return store.isMember(js.id, me.id) || "public".equals(js.accessType);
    }

    private Jumpsite seeableJumpsite(Member me, String id) {
        Jumpsite js = jumpsite(id);
        if (!canSee(me, js)) throw new ApiError(403, "Only members can see " + js.name + ".");
        return js;
    }

    private Jumpsite administeredJumpsite(Member me, String id) {
        Jumpsite js = jumpsite(id);
        if (!store.isAdmin(js.id, me.id)) throw new ApiError(403, "Only the owner and administrators can manage " + js.name + ".");
        return js;
    }

    private Object myJumpsites(Request r) {
        Member me = auth(r);
        List<Object> list = new ArrayList<>();
        for (Membership m : store.memberships) {
            if (m.jumper.equals(me.id) && "member".equals(m.status)) {
                list.add(obj("jumpsite", group(store.jumpsite(m.jumpsite)), "userType", m.role));
            }
        }
        return data("jlist", list);
    }

    private Object publicJumpsites(Request r) {
        Member me = auth(r);
        List<Object> list = new ArrayList<>();
        for (Jumpsite js : store.jumpsites) {
            if ("public".equals(js.accessType) && !store.isMember(js.id, me.id)) list.add(group(js));
        }
        return data("jumpsite", list);
    }

    /** A public jumpsite (or one the member was invited or referred to) takes them in; a private one gets a join request. */
    private Object join(Request r) {
        Member me = auth(r);
        Jumpsite js = jumpsite(r.require("jumpsiteId"));
        Membership membership = store.membership(js.id, me.id);
        if (membership == null) {
            membership = newMembership(js.id, me.id, "public".equals(js.accessType) ? "member" : "pending");
        } else if (membership.status.equals("invited") || membership.status.equals("referred")) {
            membership.status = "member";
            membership.stamp = store.stamp();
        } else if (membership.status.equals("member")) {
            throw new ApiError(409, "You are already a member of " + js.name + ".");
        } else if (membership.status.equals("pending")) {
            throw new ApiError(409, "Your request to join " + js.name + " is waiting for approval.");
        } else {
            throw new ApiError(403, "You can not join " + js.name + ".");
        }
        return data("jumpsite", group(js), "status", membership.status);
    }

    private Object jumpsitePosts(Request r) {
        Member me = auth(r);
        Jumpsite js = seeableJumpsite(me, r.arg(0));
        List<Post> posts = new ArrayList<>();
        for (Post p : store.posts) if (p.jumpsite.equals(js.id) && visible(me, p)) posts.add(p);
        List<Object> thread = new ArrayList<>();
        for (Post p : page(posts, p -> p.stamp, r.pageId())) thread.add(post(me, p));
        return data("thread", thread);
    }

    private Object members(Request r) {
        Member me = auth(r);
        Jumpsite js = seeableJumpsite(me, r.arg(0));
        List<Object> list = new ArrayList<>();
        for (Membership m : store.memberships) {
            if (m.jumpsite.equals(js.id) && "member".equals(m.status)) {
                list.add(obj("jumper", jumper(store.member(m.jumper)), "userType", m.role));
            }
        }
        return data("member", list);
    }

    /** blocked, referred, invited or requests (pending join requests); for the owner and administrators. */
    private Object confidentialMembers(Request r) {
        Member me = auth(r);
        Jumpsite js = administeredJumpsite(me, r.arg(0));
        String kind = r.arg(1);
        String status;
        switch (kind) {
            case "blocked": status = "blocked"; break;
            case "referred": status = "referred"; break;
            case "invited": status = "invited"; break;
            case "requests": status = "pending"; break;
            default: throw new ApiError(404, "Unknown member list " + kind + ".");
        }
        List<Object> list = new ArrayList<>();
        for (Membership m : store.memberships) {
            if (m.jumpsite.equals(js.id) && status.equals(m.status)) list.add(jumper(store.member(m.jumper)));
        }
        if (status.equals("invited")) {
            for (Invitation i : store.invitations) {
                if (i.jumpsite.equals(js.id)) list.add(obj("id", i.id, "firstName", i.email, "lastName", "", "email", i.email));
            }
        }
        return data("result", list);
    }

    private Object removeMember(Request r) {
        Member me = auth(r);
        Jumpsite js = administeredJumpsite(me, r.arg(0));
        Membership membership = store.membership(js.id, r.arg(1));
        if (membership == null || !("member".equals(membership.status) || "blocked".equals(membership.status))) {
            throw new ApiError(404, "Not a member of " + js.name + ".");
        }
        if ("owner".equals(membership.role)) throw new ApiError(403, "The owner can not be removed.");
        store.memberships.remove(membership);
        return data("jumpsiteId", js.id, "jumperId", membership.jumper, "status", "removed");
    }

    private Object removeInvitation(Request r) {
        Member me = auth(r);
        Jumpsite js = administeredJumpsite(me, r.arg(0));
        String id = r.arg(1);
        Membership membership = store.membership(js.id, id);
        Invitation invitation = store.invitation(id);
        if (membership != null && "invited".equals(membership.status)) {
            store.memberships.remove(membership);
        } else if (invitation != null && invitation.jumpsite.equals(js.id)) {
            store.invitations.remove(invitation);
        } else {
            throw new ApiError(404, "No invitation to " + js.name + " for " + id + ".");
        }
        return data("jumpsiteId", js.id, "id", id, "status", "removed");
    }

    /** Invites a member by email, or keeps an invitation for an address nobody has signed up with. */
    private Object invite(Request r) {
        Member me = auth(r);
        Jumpsite js = administeredJumpsite(me, r.require("jumpsiteId"));
        String email = r.require("email");
        Member invited = store.memberByEmail(email);
        if (invited != null) {
            Membership membership = store.membership(js.id, invited.id);
            if (membership == null) {
                newMembership(js.id, invited.id, "invited");
            } else if ("member".equals(membership.status)) {
                throw new ApiError(409, fullName(invited) + " is already a member of " + js.name + ".");
            } else {
                membership.status = "invited";
                membership.stamp = store.stamp();
            }
        } else {
            Invitation invitation = null;
            for (Invitation i : store.invitations) if (i.jumpsite.equals(js.id) && i.email.equalsIgnoreCase(email)) invitation = i;
            if (invitation == null) {
                invitation = new Invitation();
                invitation.id = store.newId("inv");
                invitation.jumpsite = js.id;
                invitation.email = email;
                invitation.invitedBy = me.id;
                store.invitations.add(invitation);
            }
            invitation.stamp = store.stamp();
        }
        mailInvitation(me, js, email);
        return data("jumpsiteId", js.id, "email", email, "status", "invited");
    }

    private void mailInvitation(Member from, Jumpsite js, String email) {
        store.outbox.add(new ReplacementServer.Mail(email, "Invitation to " + js.name,
                fullName(from) + " invites you to join " + js.name + ".\n"));
    }

    /** block, unblock, accept, reject, ignore-referral or reinvite one member of a jumpsite. */
    private Object manageMember(Request r) {
        Member me = auth(r);
        String action = r.arg(0);
        Jumpsite js = administeredJumpsite(me, r.require("jumpsiteId"));
        String jumperId = r.require("jumperId");
        Membership membership = store.membership(js.id, jumperId);
        String status = membership == null ? "" : membership.status;
        String result;
        switch (action) {
            case "block":
                if (membership == null || status.equals("blocked")) throw new ApiError(409, "Nobody to block.");
                if ("owner".equals(membership.role)) throw new ApiError(403, "The owner can not be blocked.");
                membership.status = result = "blocked";
                break;
            case "unblock":
                if (!status.equals("blocked")) throw new ApiError(409, "This member is not blocked.");
                membership.status = result = "member";
                break;
            case "accept":
                if (!status.equals("pending")) throw new ApiError(409, "No join request from this member.");
                membership.status = result = "member";
                break;
            case "reject":
                if (!status.equals("pending")) throw new ApiError(409, "No join request from this member.");
                store.memberships.remove(membership);
                result = "removed";
                break;
            case "ignore-referral":
                if (!status.equals("referred")) throw new ApiError(409, "No referral of this member.");
                store.memberships.remove(membership);
                result = "removed";
                break;
            case "reinvite":
                Invitation invitation = store.invitation(jumperId);
                if (status.equals("invited")) {
                    membership.stamp = store.stamp();
                    mailInvitation(me, js, store.member(jumperId).email);
                } else if (invitation != null && invitation.jumpsite.equals(js.id)) {
                    invitation.stamp = store.stamp();
                    mailInvitation(me, js, invitation.email);
                } else {
                    throw new ApiError(409, "No invitation to send again.");
                }
                result = "invited";
                break;
            default:
                throw new ApiError(404, "Unknown member action " + action + ".");
        }
        if (membership != null && store.memberships.contains(membership)) membership.stamp = store.stamp();
        return data("jumpsiteId", js.id, "jumperId", jumperId, "status", result);
    }

    // ---------------------------------------------------------------- posts and comments

    private boolean visible(Member me, Post p) {
        return !p.spamReports.contains(me.id);
    }

    private Post seeablePost(Member me, String id) {
        Post post = store.post(id);
        if (post == null) throw new ApiError(404, "This post no longer exists.");
        seeableJumpsite(me, post.jumpsite);
        return post;
    }

    /** The files[i] values: a GJFile's JSON, URL-encoded by the app before the form encodes it again. */
    private List<Attachment> attachments(Member me, List<String> files) {
        List<Attachment> attachments = new ArrayList<>();
        for (String value : files) {
            Map<?, ?> file;
            try {
                file = new Gson().fromJson(Http.decode(value), Map.class);
            } catch (RuntimeException e) {
                throw new ApiError(400, "Invalid file entry.");
            }
            Object id = file == null ? null : file.get("id");
            Object name = file == null ? null : file.get("file");
            Upload upload = id instanceof String ? store.upload((String) id) : null;
            if (upload == null && name instanceof String) upload = store.uploadByName((String) name);
            if (upload == null || !upload.owner.equals(me.id)) throw new ApiError(400, "Unknown file " + value + ".");
            Attachment attachment = new Attachment();
            attachment.id = store.newId("a");
            attachment.upload = upload.id;
            attachments.add(attachment);
        }
        return attachments;
    }

    private String text(Request r, boolean hasFiles) {
        String message = r.param("message");
        if (empty(message) && !hasFiles) throw new ApiError(400, "Write a message.");
        return message == null ? "" : message;
    }

    /** One post for each jumpsite in gIds; answers them in the feed's shape. */
    private Object sendPost(Request r) {
        Member me = auth(r);
        List<String> jumpsiteIds = r.list("gIds");
        if (jumpsiteIds.isEmpty()) throw new ApiError(400, "Choose a jumpsite to post on.");
        List<String> files = r.list("files");
        String message = text(r, !files.isEmpty());
        for (String id : jumpsiteIds) {
            Jumpsite js = jumpsite(id);
            if (!store.isMember(js.id, me.id)) throw new ApiError(403, "You are not a member of " + js.name + ".");
            if ((js.restriction == 1 || js.restriction == 2) && !store.isAdmin(js.id, me.id)) {
                throw new ApiError(403, "Only the owner and administrators can post on " + js.name + ".");
            }
        }
        List<Object> created = new ArrayList<>();
        for (String id : jumpsiteIds) {
            Post post = new Post();
            post.id = store.newId("p");
            post.jumpsite = id;
            post.jumper = me.id;
            post.message = message;
            post.attachments = attachments(me, files);
            post.stamp = store.stamp();
            store.posts.add(post);
            created.add(post(me, post));
        }
        return data("thread", created);
    }

    private Object removePost(Request r) {
        Member me = auth(r);
        Post post = store.post(r.arg(0));
        if (post == null) throw new ApiError(404, "This post no longer exists.");
        if (!post.jumper.equals(me.id) && !store.isAdmin(post.jumpsite, me.id)) throw new ApiError(403, "You can not remove this post.");
        store.posts.remove(post);
        return data("id", post.id, "status", "removed");
    }

    private Object comments(Request r) {
        Member me = auth(r);
        Post post = seeablePost(me, r.arg(0));
        List<Object> list = new ArrayList<>();
        for (Comment c : sorted(post.comments, c -> c.stamp, false)) list.add(comment(me, c));
        return data("comment", list);
    }

    private Object likePost(Request r) {
        Member me = auth(r);
        Post post = seeablePost(me, r.arg(0));
        return toggleLike(me, post.likes);
    }

    private Object toggleLike(Member me, List<String> likes) {
        boolean liked = !likes.remove(me.id);
        if (liked) likes.add(me.id);
        return data("liked", liked, "likes", likes.size());
    }

    /** The reporter no longer sees the post. */
    private Object reportSpam(Request r) {
        Member me = auth(r);
        Post post = seeablePost(me, r.arg(0));
        if (!post.spamReports.contains(me.id)) post.spamReports.add(me.id);
        return data("id", post.id, "reported", true);
    }

    private Object sendComment(Request r) {
        Member me = auth(r);
        Post post = seeablePost(me, r.require("id"));
        Jumpsite js = store.jumpsite(post.jumpsite);
        if (!store.isMember(js.id, me.id)) throw new ApiError(403, "You are not a member of " + js.name + ".");
        if (js.restriction == 1 && !store.isAdmin(js.id, me.id)) {
            throw new ApiError(403, "Only the owner and administrators can comment on " + js.name + ".");
        }
        List<String> files = r.list("files");
        Comment comment = new Comment();
        comment.id = store.newId("c");
        comment.jumper = me.id;
        comment.message = text(r, !files.isEmpty());
        comment.attachments = attachments(me, files);
        comment.stamp = store.stamp();
        post.comments.add(comment);
        return data("comment", comment(me, comment));
    }

    private Comment comment(Post post, String id) {
        for (Comment c : post.comments) if (c.id.equals(id)) return c;
        return null;
    }

    private Object removeComment(Request r) {
        Member me = auth(r);
        Post post = store.postOfComment(r.arg(0));
        if (post == null) throw new ApiError(404, "This comment no longer exists.");
        Comment comment = comment(post, r.arg(0));
        if (!comment.jumper.equals(me.id) && !post.jumper.equals(me.id) && !store.isAdmin(post.jumpsite, me.id)) {
            throw new ApiError(403, "You can not remove this comment.");
        }
        post.comments.remove(comment);
        return data("id", comment.id, "status", "removed");
    }

    private Object likeComment(Request r) {
        Member me = auth(r);
        Post post = store.postOfComment(r.arg(0));
        if (post == null) throw new ApiError(404, "This comment no longer exists.");
        seeableJumpsite(me, post.jumpsite);
        return toggleLike(me, comment(post, r.arg(0)).likes);
    }

    // ---------------------------------------------------------------- updates

    private boolean canSeeUpdatesOf(Member me, String jumperId) {
        return me.id.equals(jumperId) || store.isContact(me.id, jumperId);
    }

    private List<Object> updatePage(Member me, List<Update> updates, Long before) {
        List<Object> list = new ArrayList<>();
        for (Update u : page(updates, u -> u.stamp, before)) list.add(update(me, u));
        return list;
    }

    /** The member's own updates and those of their contacts. */
    private Object allUpdates(Request r) {
        Member me = auth(r);
        List<Update> updates = new ArrayList<>();
        for (Update u : store.updates) if (canSeeUpdatesOf(me, u.jumper)) updates.add(u);
        return data("update", updatePage(me, updates, r.pageId()));
    }

    private Object userUpdates(Request r) {
        Member me = auth(r);
        Member member = store.member(r.arg(0));
        if (member == null) throw new ApiError(404, "Unknown member " + r.arg(0) + ".");
        if (!canSeeUpdatesOf(me, member.id)) throw new ApiError(403, "Only contacts can see the updates of " + fullName(member) + ".");
        List<Update> updates = new ArrayList<>();
        for (Update u : store.updates) if (u.jumper.equals(member.id)) updates.add(u);
        return data("update", updatePage(me, updates, r.pageId()));
    }

    private Object sendUpdate(Request r) {
        Member me = auth(r);
        Update update = new Update();
        update.id = store.newId("u");
        update.jumper = me.id;
        update.message = text(r, false);
        update.stamp = store.stamp();
        store.updates.add(update);
        return data("update", list(update(me, update)));
    }

    private Object removeUpdate(Request r) {
        Member me = auth(r);
        Update update = store.update(r.arg(0));
        if (update == null) throw new ApiError(404, "This update no longer exists.");
        if (!update.jumper.equals(me.id)) throw new ApiError(403, "You can not remove this update.");
        store.updates.remove(update);
        return data("id", update.id, "status", "removed");
    }

    private Object likeUpdate(Request r) {
        Member me = auth(r);
        Update update = store.update(r.arg(0));
        if (update == null) throw new ApiError(404, "This update no longer exists.");
        if (!canSeeUpdatesOf(me, update.jumper)) throw new ApiError(403, "You can not see this update.");
        return toggleLike(me, update.likes);
    }

    // ---------------------------------------------------------------- private messages

    private List<Message> visibleMessages(Member me, MessageThread t) {
        List<Message> list = new ArrayList<>();
        for (Message m : t.messages) if (!m.hiddenFor.contains(me.id)) list.add(m);
        return list;
    }

    private long lastMessageStamp(Member me, MessageThread t) {
        long last = 0;
        for (Message m : visibleMessages(me, t)) last = Math.max(last, m.stamp);
        return last;
    }

    private MessageThread myThread(Member me, String id) {
        MessageThread t = store.thread(id);
        if (t == null || !t.members.contains(me.id)) throw new ApiError(404, "Unknown message thread " + id + ".");
        return t;
    }

    /** The threads with something left to read, newest message first; uniqueId is the thread id. */
    private Object threads(Request r) {
        Member me = auth(r);
        List<MessageThread> mine = new ArrayList<>();
        for (MessageThread t : store.threads) if (t.members.contains(me.id) && lastMessageStamp(me, t) > 0) mine.add(t);
        List<Object> list = new ArrayList<>();
        for (MessageThread t : page(mine, t -> lastMessageStamp(me, t), r.pageId())) list.add(threadEntry(me, t));
        return data("message", list);
    }

    private Map<String, Object> threadEntry(Member me, MessageThread t) {
        List<Message> messages = sorted(visibleMessages(me, t), m -> m.stamp, false);
        Message last = messages.get(messages.size() - 1);
        String other = null;
        for (Message m : messages) if (!m.jumper.equals(me.id)) other = m.jumper;
        if (other == null) for (String id : t.members) if (other == null && !id.equals(me.id)) other = id;
        return obj("id", t.id, "uniqueId", t.id, "message", last.message,
                "date", obj("created", Store.date(last.stamp)),
                "status", obj("seen", last.seenBy.contains(me.id) ? 1 : 0),
                "pageId", last.stamp, "jumper", jumper(store.member(other)));
    }

    private Map<String, Object> messageEntry(Member me, MessageThread t, Message m) {
        return obj("id", t.id, "uniqueId", m.id, "message", m.message,
                "date", obj("created", Store.date(m.stamp)),
                "status", obj("seen", m.seenBy.contains(me.id) ? 1 : 0),
                "pageId", m.stamp, "jumper", jumper(store.member(m.jumper)),
                "attachments", attachmentList(m.attachments));
    }

    /** The newest page of a thread (or the page before pageId), oldest first; reading marks them seen. */
    private Object thread(Request r) {
        Member me = auth(r);
        MessageThread t = myThread(me, r.arg(0));
        List<Message> page = page(visibleMessages(me, t), m -> m.stamp, r.pageId());
        List<Object> list = new ArrayList<>();
        for (Message m : sorted(page, m -> m.stamp, false)) {
            list.add(messageEntry(me, t, m));
            if (!m.seenBy.contains(me.id)) m.seenBy.add(me.id);
        }
        return data("messages", obj("reply", list));
    }

    private Message addMessage(Member me, MessageThread t, String text, List<Attachment> attachments) {
        Message message = new Message();
        message.id = store.newId("m");
        message.jumper = me.id;
        message.message = text;
        message.attachments = attachments;
        message.seenBy.add(me.id);
        message.stamp = store.stamp();
        t.messages.add(message);
        return message;
    }

    /** Goes to the thread these members already share, else starts one. */
    private Object sendMessage(Request r) {
        Member me = auth(r);
        Set<String> members = new HashSet<>();
        members.add(me.id);
        for (String id : r.list("jIds")) {
            if (store.member(id) == null) throw new ApiError(404, "Unknown member " + id + ".");
            members.add(id);
        }
        if (members.size() < 2) throw new ApiError(400, "Choose who to send the message to.");
        List<String> files = r.list("files");
        String text = text(r, !files.isEmpty());
        MessageThread thread = null;
        for (MessageThread t : store.threads) if (new HashSet<>(t.members).equals(members)) thread = t;
        if (thread == null) {
            thread = new MessageThread();
            thread.id = store.newId("t");
            thread.members.addAll(members);
            store.threads.add(thread);
        }
        addMessage(me, thread, text, attachments(me, files));
        return data("message", list(threadEntry(me, thread)));
    }

    private Object reply(Request r) {
        Member me = auth(r);
        MessageThread t = myThread(me, r.require("id"));
        Message message = addMessage(me, t, text(r, false), new ArrayList<>());
        return data("reply", list(messageEntry(me, t, message)));
    }

    /** Removes the thread's messages from the member's view; others still see them. */
    private Object removeThread(Request r) {
        Member me = auth(r);
        MessageThread t = myThread(me, r.arg(0));
        for (Message m : t.messages) if (!m.hiddenFor.contains(me.id)) m.hiddenFor.add(me.id);
        return data("id", t.id, "status", "removed");
    }

    private Object removeMessage(Request r) {
        Member me = auth(r);
        MessageThread t = myThread(me, r.arg(0));
        for (Message m : t.messages) {
            if (m.id.equals(r.arg(1))) {
                if (!m.hiddenFor.contains(me.id)) m.hiddenFor.add(me.id);
                return data("id", m.id, "status", "removed");
            }
        }
        throw new ApiError(404, "Unknown message " + r.arg(1) + ".");
    }

    // ---------------------------------------------------------------- cards and contacts

    private static final List<String> CONTACT_STATUSES = Arrays.asList("pending", "removed", "blocked", "accepted", "favorite");

    /** The ContactStatus the apps see: blocked and favorite are marks on an accepted contact. */
    private static String shownStatus(Contact c) {
        if (!"accepted".equals(c.status)) return c.status;
        if (c.blocked) return "blocked";
        return c.favorite ? "favorite" : "accepted";
    }

    /** accepted lists every accepted contact (favourite and blocked ones too), the others just theirs. */
    private Object contacts(Request r) {
        Member me = auth(r);
        String status = r.require("status");
        if (!CONTACT_STATUSES.contains(status)) throw new ApiError(400, "Unknown contact status " + status + ".");
        List<Object> list = new ArrayList<>();
        for (Contact c : store.contacts) {
            if (!c.owner.equals(me.id)) continue;
            boolean wanted = status.equals("accepted") ? "accepted".equals(c.status) : status.equals(shownStatus(c));
            if (wanted) list.add(contactEntry(c));
        }
        return data("contact", list);
    }

    private Map<String, Object> contactEntry(Contact c) {
        return obj("cardId", c.card, "jumper", jumper(store.member(c.other)), "status", shownStatus(c));
    }

    private Contact myContact(Member me, String jumperId) {
        Contact contact = jumperId == null ? null : store.contact(me.id, jumperId);
        if (contact == null || "removed".equals(contact.status)) throw new ApiError(404, "Not one of your contacts.");
        return contact;
    }

    /** The card the contact (by jumper id) gave the member. */
    private Object contactCard(Request r) {
        Member me = auth(r);
        Contact contact = myContact(me, r.arg(0));
        Card card = store.card(contact.card);
        if (card == null) throw new ApiError(404, "No card from this contact.");
        return data("card", cardDetails(card));
    }

    private Object removeContact(Request r) {
        Member me = auth(r);
        Contact contact = myContact(me, r.arg(0));
        contact.status = "removed";
        Contact other = store.contact(contact.other, me.id);
        if (other != null) other.status = "removed";
        return data("jumperId", contact.other, "status", "removed");
    }

    private Object toggleContact(Request r, boolean block) {
        Member me = auth(r);
        Contact contact = myContact(me, r.require("jId"));
        if (!"accepted".equals(contact.status)) throw new ApiError(409, "The contact request is not accepted yet.");
        if (block) contact.blocked = !contact.blocked;
        else contact.favorite = !contact.favorite;
        return data("jumperId", contact.other, "status", shownStatus(contact));
    }

    /** Refers contact cId to contact jId: jId gets a contact request from cId. */
    private Object referContact(Request r) {
        Member me = auth(r);
        String referredId = r.require("cId");
        String toId = r.require("jId");
        if (!store.isContact(me.id, referredId) || !store.isContact(me.id, toId)) {
            throw new ApiError(403, "You can only refer your contacts to each other.");
        }
        if (referredId.equals(toId)) throw new ApiError(400, "Choose someone else to refer the contact to.");
        Contact contact = store.contact(toId, referredId);
        if (contact != null && !"removed".equals(contact.status)) throw new ApiError(409, "They are already connected.");
        if (contact == null) {
            contact = new Contact();
            contact.owner = toId;
            contact.other = referredId;
            store.contacts.add(contact);
        }
        List<Card> cards = store.cardsOf(referredId);
        contact.card = cards.isEmpty() ? null : cards.get(0).id;
        contact.status = "pending";
        contact.referredBy = me.id;
        contact.favorite = contact.blocked = false;
        contact.stamp = store.stamp();
        return data("jumperId", toId, "contactId", referredId, "status", "pending");
    }

    private Card myCard(Member me, String cardId) {
        Card card = cardId == null ? null : store.card(cardId);
        if (card == null || !card.jumper.equals(me.id)) throw new ApiError(404, "Unknown card " + cardId + ".");
        return card;
    }

    /** Which of the member's cards the contact jId sees. */
    private Object assignCard(Request r) {
        Member me = auth(r);
        Card card = myCard(me, r.require("cardId"));
        Contact theirs = store.contact(r.require("jId"), me.id);
        if (theirs == null || !"accepted".equals(theirs.status)) throw new ApiError(404, "Not one of your contacts.");
        theirs.card = card.id;
        return data("jumperId", theirs.owner, "cardId", card.id);
    }

    private Object myCards(Request r) {
        Member me = auth(r);
        List<Object> list = new ArrayList<>();
        for (Card c : store.cardsOf(me.id)) list.add(cardDetails(c));
        return data("card", list);
    }

    private Object memberships(Request r) {
        Member me = auth(r);
        List<Object> list = new ArrayList<>();
        for (MembershipCard card : store.membershipCards) {
            if (!card.jumper.equals(me.id)) continue;
            Company c = store.company(card.company);
            list.add(obj("id", card.id, "accountType", card.accountType, "status", card.status,
                    "company", obj("id", c.id, "name", c.name, "description", c.description, "images", obj("link", link(c.avatar)))));
        }
        return data("premium", list);
    }

    /** The card's number and the company's design, with the company's jumpsites, the default one first. */
    private Object membershipDetails(Request r) {
        Member me = auth(r);
        MembershipCard card = store.membershipCard(r.arg(0));
        if (card == null || !card.jumper.equals(me.id)) throw new ApiError(404, "Unknown membership card " + r.arg(0) + ".");
        Company c = store.company(card.company);
        List<Object> jumpsites = new ArrayList<>();
        jumpsites.add(group(store.jumpsite(c.defaultJumpsite)));
        for (Jumpsite js : store.jumpsites) if (c.id.equals(js.company) && !js.id.equals(c.defaultJumpsite)) jumpsites.add(group(js));
        return data("premium", obj("cardNumber", card.cardNumber,
                "company", obj("design", c.design, "address", c.location, "fontColor", c.fontColor, "background", link(c.background)),
                "jumpsite", jumpsites));
    }

    // ---------------------------------------------------------------- requests

    private Object requests(Request r) {
        Member me = auth(r);
        List<Object> contacts = new ArrayList<>();
        for (Contact c : store.contacts) if (c.owner.equals(me.id) && "pending".equals(c.status)) contacts.add(contactEntry(c));
        List<Object> jumpsites = new ArrayList<>();
        for (Membership m : store.memberships) {
            if (m.jumper.equals(me.id) && "invited".equals(m.status)) jumpsites.add(obj("jumpsite", group(store.jumpsite(m.jumpsite))));
        }
        return data("invites", obj("contacts", obj("info", contacts), "jumpsites", obj("info", jumpsites)));
    }

    private Contact pendingRequest(Member me, String jumperId) {
        Contact contact = store.contact(me.id, jumperId);
        if (contact == null || !"pending".equals(contact.status)) throw new ApiError(404, "No contact request from this member.");
        return contact;
    }

    /** Both become contacts; cardId is the request's card (the requester's), the requester sees the member's first card. */
    private Object acceptContact(Request r) {
        Member me = auth(r);
        Contact contact = pendingRequest(me, r.require("jId"));
        if (!r.require("cardId").equals(contact.card)) throw new ApiError(404, "Unknown card " + r.param("cardId") + ".");
        List<Card> myCards = store.cardsOf(me.id);
        contact.status = "accepted";
        contact.stamp = store.stamp();
        Contact theirs = store.contact(contact.other, me.id);
        if (theirs == null) {
            theirs = new Contact();
            theirs.owner = contact.other;
            theirs.other = me.id;
            store.contacts.add(theirs);
        }
        theirs.status = "accepted";
        theirs.card = myCards.isEmpty() ? null : myCards.get(0).id;
        theirs.blocked = theirs.favorite = false;
        theirs.stamp = store.stamp();
        return data("contact", contactEntry(contact));
    }

    private Object rejectContact(Request r) {
        Member me = auth(r);
        Contact contact = pendingRequest(me, r.require("jId"));
        store.contacts.remove(contact);
        return data("jumperId", contact.other, "status", "removed");
    }

    /** accept or reject an invitation to a jumpsite. */
    private Object answerJumpsiteInvitation(Request r) {
        Member me = auth(r);
        Jumpsite js = jumpsite(r.require("jumpsiteId"));
        Membership membership = store.membership(js.id, me.id);
        if (membership == null || !"invited".equals(membership.status)) throw new ApiError(404, "No invitation to " + js.name + ".");
        if (r.arg(0).equals("accept")) {
            membership.status = "member";
            membership.stamp = store.stamp();
        } else if (r.arg(0).equals("reject")) {
            store.memberships.remove(membership);
        } else {
            throw new ApiError(404, "Unknown answer " + r.arg(0) + ".");
        }
        return data("jumpsite", group(js), "status", r.arg(0).equals("accept") ? "member" : "removed");
    }

    // ---------------------------------------------------------------- flow and notifications

    /** An item of a merged stream: its sort key and its JSON. */
    private static final class Item {
        final long key;
        final Object json;

        Item(long key, Object json) {
            this.key = key;
            this.json = json;
        }
    }

    private List<Object> stream(List<Item> items, Long before) {
        List<Object> list = new ArrayList<>();
        for (Item item : page(items, i -> i.key, before)) list.add(item.json);
        return list;
    }

    private List<Post> postsOfMyJumpsites(Member me) {
        List<Post> posts = new ArrayList<>();
        for (Post p : store.posts) if (store.isMember(p.jumpsite, me.id) && visible(me, p)) posts.add(p);
        return posts;
    }

    /** Posts of the member's jumpsites and the updates of the member and contacts; or posts by their newest comment. */
    private Object flow(Request r, boolean byComments) {
        Member me = auth(r);
        List<Item> items = new ArrayList<>();
        for (Post p : postsOfMyJumpsites(me)) {
            long key = byComments ? p.lastCommentStamp() : p.stamp;
            if (key > 0) items.add(new Item(key, obj("type", "board", "board", post(me, p), "pageId", key)));
        }
        if (!byComments) {
            for (Update u : store.updates) {
                if (canSeeUpdatesOf(me, u.jumper)) items.add(new Item(u.stamp, obj("type", "update", "update", update(me, u), "pageId", u.stamp)));
            }
        }
        return data("stream", stream(items, r.pageId()));
    }

    /** Others' posts in the member's jumpsites, messages to the member, and the member's new contacts. */
    private Object notifications(Request r) {
        Member me = auth(r);
        List<Item> items = new ArrayList<>();
        for (Post p : postsOfMyJumpsites(me)) {
            if (!p.jumper.equals(me.id)) items.add(new Item(p.stamp, obj("type", "board", "board", post(me, p))));
        }
        for (MessageThread t : store.threads) {
            if (!t.members.contains(me.id)) continue;
            for (Message m : visibleMessages(me, t)) {
                if (m.jumper.equals(me.id)) continue;
                items.add(new Item(m.stamp, obj("type", "messages", "pageId", m.stamp,
                        "message", obj("sender", jumper(store.member(m.jumper))),
                        "date", obj("created", Store.date(m.stamp)), "messageId", t.id)));
            }
        }
        for (Contact c : store.contacts) {
            if (c.owner.equals(me.id) && "accepted".equals(c.status)) {
                items.add(new Item(c.stamp, obj("type", "contact", "pageId", c.stamp,
                        "card", obj("jumper", jumper(store.member(c.other))),
                        "date", obj("created", Store.date(c.stamp)))));
            }
        }
        return data("stream", stream(items, r.pageId()));
    }

    // ---------------------------------------------------------------- files, images, ads

    private Response image(String name) throws IOException {
        if (!name.matches("[a-z0-9-]+\\.png")) throw new ApiError(404, "Unknown image " + name + ".");
        try (InputStream in = Api.class.getResourceAsStream("/server/" + name)) {
            if (in == null) throw new ApiError(404, "Unknown image " + name + ".");
            return new Response(200, "image/png", Http.readAll(in));
        }
    }

    private Response uploadedFile(Upload upload) {
        if (upload == null) throw new ApiError(404, "Unknown file.");
        String name = upload.original.toLowerCase();
        String type = "application/octet-stream";
        if (name.endsWith(".png")) type = "image/png";
        else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) type = "image/jpeg";
        else if (name.endsWith(".gif")) type = "image/gif";
        return new Response(200, type, upload.bytes);
    }

    private Ad knownAd(String id) {
        Ad ad = store.ad(id);
        if (ad == null) throw new ApiError(404, "Unknown ad " + id + ".");
        return ad;
    }

    private Object adImpression(String id) {
        Ad ad = knownAd(id);
        ad.impressions++;
        return data("id", ad.id, "impressions", ad.impressions);
    }

    /** The page an ad's click opens in the app's web view. */
    private Response adClick(String id) {
        Ad ad = knownAd(id);
        String html = "<html><body><h1>" + ad.text + "</h1><img src=\"" + link(ad.image) + "\"></body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON shapes

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> data(Object... keysAndValues) {
        return obj("status", "OK", "data", obj(keysAndValues));
    }

    private static List<Object> list(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String fullName(Member m) {
        return m.firstName + " " + m.lastName;
    }

    /** A placeholder image name ("teal") as this server's URL of it; a path ("/uploads/…") as its URL. */
    private String link(String image) {
        if (image == null) return null;
        return image.startsWith("/") ? base + image : base + "/images/" + image + ".png";
    }

    /** Newest first (by key), those before the given pageId, one page. */
    private <T> List<T> page(List<T> items, ToLongFunction<T> key, Long before) {
        List<T> page = new ArrayList<>();
        for (T item : sorted(items, key, true)) {
            if (page.size() == store.pageSize()) break;
            if (before == null || key.applyAsLong(item) < before) page.add(item);
        }
        return page;
    }

    private static <T> List<T> sorted(List<T> items, ToLongFunction<T> key, boolean newestFirst) {
        List<T> copy = new ArrayList<>(items);
        Comparator<T> comparator = Comparator.comparingLong(key);
        copy.sort(newestFirst ? comparator.reversed() : comparator);
        return copy;
    }

    private Map<String, Object> jumper(Member m) {
        return obj("id", m.id, "userName", m.userName, "firstName", m.firstName, "lastName", m.lastName,
                "email", m.email, "images", images(m.avatar, m.cover));
    }

    private Map<String, Object> images(String avatar, String cover) {
        return obj("avatar", obj("link", link(avatar)), "cover", obj("link", link(cover)));
    }

    private Map<String, Object> group(Jumpsite js) {
        return obj("id", js.id, "url", js.url, "name", js.name, "description", js.description,
                "accessType", js.accessType, "images", images(js.avatar, js.cover),
                "restrictions", obj("members", js.restriction));
    }

    private Map<String, Object> cardDetails(Card c) {
        return obj("id", c.id, "cardName", c.cardName, "private", c.isPrivate ? "1" : "0",
                "title", c.title, "subTitle", c.subTitle, "description", c.description,
                "address", c.address, "website", c.website,
                "phones", obj("landline", c.landline, "mobile", c.mobile, "alternate-mobile", c.altMobile),
                "style", obj("font-color", c.fontColor, "design", c.design,
                        "background", link(c.background), "thumbnail", link(c.background)));
    }

    private Map<String, Object> company(Company c) {
        return obj("id", c.id, "name", c.name, "description", c.description, "location", c.location,
                "jumpsiteId", c.defaultJumpsite, "contact", c.contact, "status", c.status,
                "auto-add", c.autoAdd, "background", link(c.background));
    }

    /** "you" is there when the member likes it; "jumper" lists the other likers. */
    private Map<String, Object> like(Member me, List<String> likes) {
        List<Object> others = new ArrayList<>();
        for (String id : likes) if (!id.equals(me.id)) others.add(jumper(store.member(id)));
        Map<String, Object> like = obj("jumper", others);
        if (likes.contains(me.id)) like.put("you", true);
        return like;
    }

    private Map<String, Object> attachmentList(List<Attachment> attachments) {
        if (attachments.isEmpty()) return null;
        List<Object> list = new ArrayList<>();
        for (Attachment a : attachments) {
            Upload upload = a.upload == null ? null : store.upload(a.upload);
            String secureLink = upload != null ? base + "/v1/files/" + upload.id : link(a.image);
            String image = upload != null ? base + "/uploads/" + upload.original : link(a.image);
            list.add(obj("id", a.id, "secure-link", secureLink, "image", image));
        }
        return obj("attachment", list);
    }

    private Map<String, Object> comment(Member me, Comment c) {
        return obj("id", c.id, "message", c.message, "createDate", Store.date(c.stamp),
                "jumper", jumper(store.member(c.jumper)), "like", like(me, c.likes),
                "attachments", attachmentList(c.attachments));
    }

    /** A post as the feeds show it, with the member's role in its jumpsite and its newest three comments. */
    private Map<String, Object> post(Member me, Post p) {
        Membership membership = store.membership(p.jumpsite, me.id);
        String role = membership != null && "member".equals(membership.status) ? membership.role : "member";
        List<Comment> all = sorted(p.comments, c -> c.stamp, false);
        List<Object> latest = new ArrayList<>();
        for (Comment c : all.subList(Math.max(0, all.size() - 3), all.size())) latest.add(comment(me, c));
        return obj("id", p.id, "message", p.message,
                "date", obj("created", Store.date(p.stamp)), "pageId", p.stamp,
                "jumper", jumper(store.member(p.jumper)), "user", obj("memberType", role),
                "jumpsite", group(store.jumpsite(p.jumpsite)), "like", like(me, p.likes),
                "attachments", attachmentList(p.attachments),
                "commentCounter", p.comments.size(), "comments", obj("comment", latest));
    }

    private Map<String, Object> update(Member me, Update u) {
        return obj("id", u.id, "message", u.message, "createDate", Store.date(u.stamp),
                "like", like(me, u.likes), "pageId", u.stamp, "jumper", jumper(store.member(u.jumper)));
    }

    private Map<String, Object> ad(Ad ad) {
        return obj("type", "postAd", "id", ad.id,
                "bannerImage", obj("source", link(ad.image), "width", ad.width, "height", ad.height),
                "bannerText", ad.text,
                "clickUrl", base + "/ads/" + ad.id + "/click",
                "impressionUrl", base + "/ads/" + ad.id + "/impression");
    }
}
