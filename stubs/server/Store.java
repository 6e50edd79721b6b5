// Stands in for the apps' server, which can't be had: the in-memory data of the replacement
// server, loaded from seed.json and changed by the requests the apps make.
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Members, the premium company, jumpsites, cards, posts, updates and messages. Every dated item
 * carries a stamp: epoch seconds, unique across the store, used as its date and as its pageId.
 */
final class Store {

    static class App { String appId; String secret; }

    static class Member {
        String id, email, password, userName, firstName, lastName, avatar, cover, facebookId;
    }

    static class Company {
        String id, name, description, location, contact, status, autoAdd, background, avatar,
                design, fontColor, defaultJumpsite, cardPrefix;
    }

    static class Jumpsite {
        String id, company, name, url, description, accessType, avatar, cover;
        int restriction; // 1 = members view only, 2 = members comment only, else post and comment
    }

    /** A member's place in a jumpsite: role owner/administrator/member, status member/pending/invited/referred/blocked. */
    static class Membership {
        String jumpsite, jumper, role, status, referredBy;
        int minutesAgo;
        long stamp;
    }

    /** An invitation to a jumpsite sent to an email address nobody has signed up with yet. */
    static class Invitation {
        String id, jumpsite, email, invitedBy;
        int minutesAgo;
        long stamp;
    }

    static class MembershipCard { String id, jumper, company, cardNumber, accountType, status; }

    static class Card {
        String id, jumper, cardName, title, subTitle, description, address, website, landline,
                mobile, altMobile, design, fontColor, background;
        boolean isPrivate;
    }

    /** One side of a contact: what owner sees of other. status pending (other asked owner), accepted or removed. */
    static class Contact {
        String owner, other, card, status, referredBy;
        boolean favorite, blocked;
        int minutesAgo;
        long stamp;
    }

    /** A photo: a placeholder image of this server (image) or a file a member uploaded (upload). */
    static class Attachment { String id, image, upload; }

    static class Comment {
        String id, jumper, message;
        List<String> likes = new ArrayList<>();
        List<Attachment> attachments = new ArrayList<>();
        int minutesAgo;
        long stamp;
    }

    static class Post {
        String id, jumpsite, jumper, message;
        List<String> likes = new ArrayList<>();
        List<Attachment> attachments = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<String> spamReports = new ArrayList<>();
        int minutesAgo;
        long stamp;

        long lastCommentStamp() {
            long last = 0;
            for (Comment c : comments) last = Math.max(last, c.stamp);
            return last;
        }
    }

    static class Update {
        String id, jumper, message;
        List<String> likes = new ArrayList<>();
        int minutesAgo;
        long stamp;
    }

    static class Message {
        String id, jumper, message;
        List<String> seenBy = new ArrayList<>();
        List<String> hiddenFor = new ArrayList<>();
        List<Attachment> attachments = new ArrayList<>();
        int minutesAgo;
        long stamp;
    }

    static class MessageThread {
        String id;
        List<String> members = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
    }

    static class Ad {
        String id, image, text, width, height;
        int impressions;
    }

    static class Upload { String id, owner, original; byte[] bytes; }

    // seed data, filled by Gson
    int pageSize;
    List<App> apps = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Company> companies = new ArrayList<>();
    List<Jumpsite> jumpsites = new ArrayList<>();
    List<Membership> memberships = new ArrayList<>();
    List<Invitation> invitations = new ArrayList<>();
    List<MembershipCard> membershipCards = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<Contact> contacts = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<Update> updates = new ArrayList<>();
    List<MessageThread> threads = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();

    // state of the running server
    transient Map<String, String> tokens = new HashMap<>();
    transient List<Upload> uploads = new ArrayList<>();
    transient List<ReplacementServer.Mail> outbox = new ArrayList<>();
    transient long lastStamp;
    transient int nextId = 1000;
    transient SecureRandom random = new SecureRandom();

    /** Reads seed.json from the classpath and dates its items relative to now. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IllegalStateException("server/seed.json is not on the classpath");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Store store = new Gson().fromJson(reader, Store.class);
            store.dateSeed();
            return store;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dateSeed() {
        long now = System.currentTimeMillis() / 1000;
        Set<Long> used = new HashSet<>();
        for (Membership m : memberships) m.stamp = seedStamp(now, m.minutesAgo, used);
        for (Invitation i : invitations) i.stamp = seedStamp(now, i.minutesAgo, used);
        for (Contact c : contacts) c.stamp = seedStamp(now, c.minutesAgo, used);
        for (Update u : updates) u.stamp = seedStamp(now, u.minutesAgo, used);
        for (Post p : posts) {
            p.stamp = seedStamp(now, p.minutesAgo, used);
            for (Comment c : p.comments) c.stamp = seedStamp(now, c.minutesAgo, used);
        }
        for (MessageThread t : threads) {
            for (Message m : t.messages) {
                m.stamp = seedStamp(now, m.minutesAgo, used);
                if (!m.seenBy.contains(m.jumper)) m.seenBy.add(m.jumper);
            }
        }
        for (Long stamp : used) lastStamp = Math.max(lastStamp, stamp);
    }

    private static long seedStamp(long now, int minutesAgo, Set<Long> used) {
        long stamp = now - minutesAgo * 60L;
        while (used.contains(stamp)) stamp--;
        used.add(stamp);
        return stamp;
    }

    /** A new stamp: now, or one past the newest stamp so far, so stamps never repeat. */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        return lastStamp;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newSecret(String prefix, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String date(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(stamp * 1000));
    }

    int pageSize() {
        return pageSize > 0 ? pageSize : 10;
    }

    // look-ups; each returns null when nothing matches

    boolean isApp(String appId, String secret) {
        for (App a : apps) if (a.appId.equals(appId) && a.secret.equals(secret)) return true;
        return false;
    }

    Member member(String id) {
        for (Member m : members) if (m.id.equals(id)) return m;
        return null;
    }

    Member memberByEmail(String email) {
        for (Member m : members) if (email != null && m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    Member memberByUserName(String userName) {
        for (Member m : members) if (m.userName != null && m.userName.equalsIgnoreCase(userName)) return m;
        return null;
    }

    Member memberByFacebookId(String facebookId) {
        for (Member m : members) if (facebookId != null && facebookId.equals(m.facebookId)) return m;
        return null;
    }

    Company company(String id) {
        for (Company c : companies) if (c.id.equals(id)) return c;
        return null;
    }

    Jumpsite jumpsite(String id) {
        for (Jumpsite j : jumpsites) if (j.id.equals(id)) return j;
        return null;
    }

    Membership membership(String jumpsiteId, String jumperId) {
        for (Membership m : memberships) if (m.jumpsite.equals(jumpsiteId) && m.jumper.equals(jumperId)) return m;
        return null;
    }

    /** True when the member has joined the jumpsite (status member, not pending, invited or blocked). */
    boolean isMember(String jumpsiteId, String jumperId) {
        Membership m = membership(jumpsiteId, jumperId);
        return m != null && "member".equals(m.status);
    }

    boolean isAdmin(String jumpsiteId, String jumperId) {
        Membership m = membership(jumpsiteId, jumperId);
        return m != null && "member".equals(m.status) && ("owner".equals(m.role) || "administrator".equals(m.role));
    }

    Invitation invitation(String id) {
        for (Invitation i : invitations) if (i.id.equals(id)) return i;
        return null;
    }

    MembershipCard membershipCard(String id) {
        for (MembershipCard c : membershipCards) if (c.id.equals(id)) return c;
        return null;
    }

    MembershipCard membershipCardOf(String jumperId, String companyId) {
        for (MembershipCard c : membershipCards) if (c.jumper.equals(jumperId) && c.company.equals(companyId)) return c;
        return null;
    }

    Card card(String id) {
        for (Card c : cards) if (c.id.equals(id)) return c;
        return null;
    }

    List<Card> cardsOf(String jumperId) {
        List<Card> result = new ArrayList<>();
        for (Card c : cards) if (c.jumper.equals(jumperId)) result.add(c);
        return result;
    }

    Contact contact(String ownerId, String otherId) {
        for (Contact c : contacts) if (c.owner.equals(ownerId) && c.other.equals(otherId)) return c;
        return null;
    }

    /** True when other is an accepted contact of owner that owner has not blocked. */
    boolean isContact(String ownerId, String otherId) {
        Contact c = contact(ownerId, otherId);
        return c != null && "accepted".equals(c.status) && !c.blocked;
    }

    Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    Post postOfComment(String commentId) {
        for (Post p : posts) for (Comment c : p.comments) if (c.id.equals(commentId)) return p;
        return null;
    }

    Update update(String id) {
        for (Update u : updates) if (u.id.equals(id)) return u;
        return null;
    }

    MessageThread thread(String id) {
        for (MessageThread t : threads) if (t.id.equals(id)) return t;
        return null;
    }

    Ad ad(String id) {
        for (Ad a : ads) if (a.id.equals(id)) return a;
        return null;
    }

    Upload upload(String id) {
        for (Upload u : uploads) if (u.id.equals(id)) return u;
        return null;
    }

    Upload uploadByName(String original) {
        for (Upload u : uploads) if (u.original.equals(original)) return u;
        return null;
    }
}
