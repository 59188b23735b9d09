/*
 * Stores chat messages in the SQLite table named by TABLE_NAME, reached through the shared
 * Database singleton, and turns each cursor row back into a MessageModel through the
 * thirteen-argument constructor. Static methods insert, delete, mark as read and query rows. The
 * instance method save writes the object's current fields back to the row with the same id. The
 * inbox path runs a GROUP BY query and then clearSameUserMessages, which keeps one entry per pair
 * of users; the sort helpers order lists in memory. Timestamps are stored as TEXT, so SQL ORDER BY
 * compares them as strings, while the Java helpers parse them with Long.valueOf and compare them
 * as numbers; the two orders agree only when every timestamp has the same number of digits.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import us.elrotro.conferenceapp2.database.Database;

public class MessageModel {

    public static final String TABLE_NAME = "message";
    public static final String TABLE_NAME_PREFIX = "message_";
    public static final String TABLE_NAME_RECALL = "message.";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_FROM_USER_ID = "from_user_id";
    public static final String COLUMN_NAME_TO_USER_ID = "to_user_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_READ = "read";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_UMIDOK = "umidok";
    public static final String COLUMN_NAME_PHOTO_RATIO = "photo_ratio";
    public static final String COLUMN_NAME_SENT = "sent";

    /**
     * The _id column is a TEXT primary key, so message ids are strings supplied by the caller and
     * at most one row can hold a given id; create's CONFLICT_IGNORE insert and the single-row
     * reads in get depend on that uniqueness.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + MessageModel.TABLE_NAME + " (" +
            MessageModel.COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
            MessageModel.COLUMN_NAME_FROM_USER_ID + " TEXT," +
            MessageModel.COLUMN_NAME_TO_USER_ID + " TEXT," +
            MessageModel.COLUMN_NAME_MODULE_ID + " TEXT," +
            MessageModel.COLUMN_NAME_MESSAGE + " TEXT," +
            MessageModel.COLUMN_NAME_TYPE + " TEXT," +
            MessageModel.COLUMN_NAME_PHOTO_URL + " TEXT," +
            MessageModel.COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
            MessageModel.COLUMN_NAME_PHOTO_RATIO + " DOUBLE," +
            MessageModel.COLUMN_NAME_UMIDOK + " TEXT," +
            MessageModel.COLUMN_NAME_TIMESTAMP + " TEXT," +
            MessageModel.COLUMN_NAME_READ + " INTEGER," +
            MessageModel.COLUMN_NAME_SENT + " INTEGER," +
            "FOREIGN KEY(" + MessageModel.COLUMN_NAME_FROM_USER_ID + ") REFERENCES user(_id)" +
            "FOREIGN KEY(" + MessageModel.COLUMN_NAME_TO_USER_ID + ") REFERENCES user(_id)" +
            ")";

    /**
     * IF EXISTS lets this statement run on a database where the table was never created without
     * raising an error.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + MessageModel.TABLE_NAME;

    public static final String MESSAGE_TYPE_GET = "get";
    public static final String MESSAGE_TYPE_POST = "post";

    private String id;
    private String fromUserId;
    private String toUserId;
    private String moduleId;
    private String message;
    private String type;
    private String timestamp;
    /**
     * Stored as an INTEGER. updateReadAllWithUser writes 1, and getInboxMessages orders on this
     * column ascending, so rows with smaller values, such as 0, come before rows holding 1.
     */
    private int read;
    private double photoRatio;
    private String photoThumbUrl;
    private String photoUrl;
    private String umidok;
    /**
     * Stored in the sent column as 1 or 0. The readers turn it back into true only when the stored
     * value is exactly 1, so any other number, or 0 from a NULL column, reads as false.
     */
    private boolean sent;

    /**
     * The argument order differs from the field order: read is followed by photoUrl,
     * photoThumbUrl, photoRatio, umidok and sent. The two URL strings sit next to each other, and
     * swapping them at a call site would still compile.
     */
    public MessageModel(String id, String fromUserId, String toUserId, String moduleId, String message, String type, String timestamp, int read, String photoUrl, String photoThumbUrl,double photoRatio, String umidok, boolean sent) {
        this.id = id;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.moduleId = moduleId;
        this.message = message;
        this.type = type;
        this.timestamp = timestamp;
        this.read = read;
        this.photoRatio = photoRatio;
        this.photoThumbUrl = photoThumbUrl;
        this.photoUrl = photoUrl;
        this.umidok = umidok;
        this.sent = sent;
    }

    /**
     * Inserts a row built from the arguments and then reads it back, so the result is what the
     * table holds rather than the arguments themselves. With CONFLICT_IGNORE, an existing row with
     * the same id is left untouched. For example, if row "m1" already exists with content "hi",
     * create("m1", …, "bye", …) returns the object with "hi". The method returns null only when no
     * row with that id exists afterwards.
     */
    public static MessageModel create(String id,String fromUserId, String toUserId, String moduleId , String message, String type, String timestamp, int read, String photoUrl, String photoThumbUrl,double photoRatio, String umidok, boolean sent) {
        ContentValues values = new ContentValues();
        values.put(MessageModel.COLUMN_NAME_ID, id);
        values.put(MessageModel.COLUMN_NAME_FROM_USER_ID, fromUserId);
        values.put(MessageModel.COLUMN_NAME_TO_USER_ID, toUserId);
        values.put(MessageModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(MessageModel.COLUMN_NAME_MESSAGE, message);
        values.put(MessageModel.COLUMN_NAME_TYPE, type);
        values.put(MessageModel.COLUMN_NAME_TIMESTAMP, timestamp);
        values.put(MessageModel.COLUMN_NAME_READ, read);
        values.put(MessageModel.COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(MessageModel.COLUMN_NAME_PHOTO_RATIO, photoRatio);
        values.put(MessageModel.COLUMN_NAME_UMIDOK,umidok);
        // A boolean has no column type of its own here, so sent is stored as 1 or 0; the readers
        // test for == 1.
        values.put(MessageModel.COLUMN_NAME_SENT, sent ? 1 : 0);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);

        return get(id);
    }

    /**
     * Returns true when at least one row was removed, and the primary key allows at most one.
     * String.valueOf turns a null id into the text "null", so a null argument only matches a row
     * whose id is literally "null".
     */
    public static Boolean delete(String messageId) {
        String selection = MessageModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(messageId)};

        int deleteRows = Database.getInstance().getDatabase().delete(MessageModel.TABLE_NAME, selection, selectionArgs);
        return deleteRows > 0;
    }

    /**
     * Sets read to 1 only on rows whose from_user_id equals userId, meaning messages that user
     * sent; rows where the user is the recipient keep their read value. Returns the number of rows
     * changed, which is 0 when nothing matches.
     */
    public static int updateReadAllWithUser(String userId) {
        String selection = "from_user_id = ?";
        String[] selectionArgs = {userId};

        ContentValues values = new ContentValues();
        values.put(MessageModel.COLUMN_NAME_READ, 1);

        return Database.getInstance().getDatabase().update(MessageModel.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Updates every column except _id on the row whose id equals this.id, using the current field
     * values. It never inserts: if no row has that id, nothing is written and the method returns
     * false. New rows go through create, and calling setId changes which row a later save
     * overwrites.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(MessageModel.COLUMN_NAME_FROM_USER_ID, this.fromUserId);
        values.put(MessageModel.COLUMN_NAME_TO_USER_ID, this.toUserId);
        values.put(MessageModel.COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(MessageModel.COLUMN_NAME_MESSAGE, this.message);
        values.put(MessageModel.COLUMN_NAME_TYPE, this.type);
        values.put(MessageModel.COLUMN_NAME_TIMESTAMP, this.timestamp);
        values.put(MessageModel.COLUMN_NAME_READ, this.read);
        values.put(MessageModel.COLUMN_NAME_PHOTO_URL, this.photoUrl);
        values.put(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL, this.photoThumbUrl);
        values.put(MessageModel.COLUMN_NAME_PHOTO_RATIO, this.photoRatio);
        values.put(MessageModel.COLUMN_NAME_UMIDOK,this.umidok);
        values.put(MessageModel.COLUMN_NAME_SENT, sent ? 1 : 0);

        String selection = MessageModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};

        int count = Database.getInstance().getDatabase().update(MessageModel.TABLE_NAME, values, selection, selectionArgs);

        return count > 0;
    }

    /**
     * Because _id is the primary key, the loop body runs at most once. The method returns null
     * when no row matches. The id given to the constructor is the argument itself, not a value
     * read back from the column.
     */
    public static MessageModel get(String messageId) {
        MessageModel message = null;

        Cursor messages = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MessageModel.TABLE_NAME + " where " + MessageModel.COLUMN_NAME_ID + " = ?", new String[] { messageId });

        while (messages.moveToNext()) {
            String fromUserId = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_FROM_USER_ID));
            String toUserId = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_TO_USER_ID));
            String moduleId = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_MODULE_ID));
            String content = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_MESSAGE));
            String type = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_TYPE));
            String timestamp = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_TIMESTAMP));
            int read = messages.getInt(messages.getColumnIndex(MessageModel.COLUMN_NAME_READ));
            String photourl = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String umidok = messages.getString(messages.getColumnIndex(MessageModel.COLUMN_NAME_UMIDOK));
            // The value is boxed into a Double here and unboxed again when it is passed to the
            // constructor's double parameter.
            Double photoRatio = messages.getDouble(messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_RATIO));
            boolean sent = messages.getInt(messages.getColumnIndex(MessageModel.COLUMN_NAME_SENT)) == 1;

            message = new MessageModel(messageId, fromUserId, toUserId, moduleId, content, type, timestamp, read, photourl, photoThumbUrl,photoRatio, umidok, sent);
        }

        messages.close();

        return message;
    }

    /**
     * Returns every message, oldest first by the text order of the timestamp column. Each row is
     * rebuilt field by field in the same way as get, and the result is an empty list when the
     * table has no rows.
     */
    public static List<MessageModel> getAll() {
        List<MessageModel> messages = new ArrayList<MessageModel>();

        Cursor _messages = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MessageModel.TABLE_NAME + " ORDER BY " + MessageModel.COLUMN_NAME_TIMESTAMP + " ASC", null);

        while (_messages.moveToNext()) {
            String id = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_ID));
            String content = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MESSAGE));
            String timestamp = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TIMESTAMP));
            String fromUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_FROM_USER_ID));
            String toUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TO_USER_ID));
            String moduleId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MODULE_ID));
            String type = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TYPE));
            int read = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_READ));
            String photoUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String umidok = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_UMIDOK));
            Double photoRatio = _messages.getDouble(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_RATIO));

            boolean sent = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_SENT)) == 1;

            MessageModel m = new MessageModel(id, fromUserId, toUserId, moduleId, content, type, timestamp, read, photoUrl, photoThumbUrl,photoRatio, umidok,sent);

            messages.add(m);
        }

        _messages.close();

        return messages;
    }

    public static List<MessageModel> getAllWithUser(String userId) {
        List<MessageModel> messages = new ArrayList<MessageModel>();

        // Matches messages in either direction with userId, so both the messages it sent and the
        // messages it received are included. Rows come newest first, which is the opposite of
        // getAll's ascending order.
        Cursor _messages = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MessageModel.TABLE_NAME + " where " + MessageModel.COLUMN_NAME_FROM_USER_ID + " = ? OR " + MessageModel.COLUMN_NAME_TO_USER_ID + " = ? ORDER BY " + MessageModel.COLUMN_NAME_TIMESTAMP + " DESC", new String[] { userId, userId });

        while (_messages.moveToNext()) {
            String id = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_ID));
            String content = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MESSAGE));
            String timestamp = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TIMESTAMP));
            String fromUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_FROM_USER_ID));
            String toUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TO_USER_ID));
            String moduleId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MODULE_ID));
            String type = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TYPE));
            int read = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_READ));
            String photoUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String umidok = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_UMIDOK));
            Double photoRatio = _messages.getDouble(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_RATIO));

            boolean sent = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_SENT)) == 1;

            MessageModel m = new MessageModel(id, fromUserId, toUserId, moduleId, content, type, timestamp, read, photoUrl, photoThumbUrl,photoRatio, umidok,sent);

            messages.add(m);
        }

        _messages.close();

        return messages;
    }

    public static List<MessageModel> getInboxMessages() {
        List<MessageModel> messages = new ArrayList<>();

        // GROUP BY to_user_id, from_user_id leaves one row for each direction between two users,
        // so A→B and B→A remain separate rows. For a SELECT * without aggregates, SQLite takes
        // each group's columns from one of that group's rows, and the query does not name which
        // one. The rows are then ordered with lower read values first and, within each read value,
        // newest first.
        Cursor _messages = Database.getInstance().getDatabase().rawQuery("SELECT DISTINCT * FROM " + MessageModel.TABLE_NAME + " GROUP BY to_user_id, from_user_id ORDER BY read ASC, timestamp DESC", null);

        while (_messages.moveToNext()) {
            String id = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_ID));
            String content = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MESSAGE));
            String timestamp = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TIMESTAMP));
            String fromUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_FROM_USER_ID));
            String toUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TO_USER_ID));
            String moduleId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MODULE_ID));
            String type = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TYPE));
            int read = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_READ));
            String photoUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String umidok = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_UMIDOK));
            Double photoRatio = _messages.getDouble(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_RATIO));

            boolean sent = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_SENT)) == 1;

            messages.add(new MessageModel(id, fromUserId, toUserId, moduleId, content, type, timestamp, read, photoUrl, photoThumbUrl,photoRatio.doubleValue(), umidok, sent));
        }

        _messages.close();

        // Merges each remaining A→B / B→A pair into a single inbox entry, keeping the message with
        // the larger timestamp.
        messages = MessageModel.clearSameUserMessages(messages);

        return messages;
    }

    public static MessageModel getLastWithUser(String userId) {
        MessageModel message = null;

        // DESC with LIMIT 1 yields only the newest message exchanged with userId in either
        // direction, so the loop runs at most once. The method returns null when the two users
        // have no messages.
        Cursor _messages = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MessageModel.TABLE_NAME + " where " + MessageModel.COLUMN_NAME_FROM_USER_ID + " = ? OR " + MessageModel.COLUMN_NAME_TO_USER_ID + " = ? ORDER BY " + MessageModel.COLUMN_NAME_TIMESTAMP + " DESC LIMIT 1", new String[] { userId, userId });

        while (_messages.moveToNext()) {
            String id = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_ID));
            String content = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MESSAGE));
            String fromUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_FROM_USER_ID));
            String toUserId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TO_USER_ID));
            String moduleId = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_MODULE_ID));
            String timestamp = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TIMESTAMP));
            String type = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_TYPE));
            int read = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_READ));
            String photoUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String umidok = _messages.getString(_messages.getColumnIndex(MessageModel.COLUMN_NAME_UMIDOK));
            Double photoRatio = _messages.getDouble(_messages.getColumnIndex(MessageModel.COLUMN_NAME_PHOTO_RATIO));

            boolean sent = _messages.getInt(_messages.getColumnIndex(MessageModel.COLUMN_NAME_SENT)) == 1;

            message = new MessageModel(id, fromUserId, toUserId, moduleId, content, type, timestamp, read, photoUrl, photoThumbUrl,photoRatio, umidok,sent);
        }

        _messages.close();

        return message;
    }

    /**
     * Compares every pair (i, j) with i < j, so the work grows with the square of the list size.
     * An empty or one-element list skips the loops and comes back unchanged. The list is modified
     * in place and the same instance is returned. Any message with a null from or to user id
     * raises NullPointerException, and a timestamp that is null or not numeric raises
     * NumberFormatException.
     */
    public static List<MessageModel> clearSameUserMessages(List<MessageModel> messages) {
        List<Integer> itemsToDelete = new ArrayList<>();
        int size = messages.size();

        for (int i = 0; i < size - 1; i++) {

            for (int j = (i + 1); j < size; j++) {
                MessageModel f = messages.get(i);
                MessageModel s = messages.get(j);

                // keep only the newer message of two opposite-direction conversations
                if (f.getFromUserId().equals(s.getToUserId()) && f.getToUserId().equals(s.getFromUserId())) {
                    // The numeric comparison keeps the newer message of the pair. For example,
                    // with A→B at 100 at index 0 and B→A at 200 at index 1, 100 > 200 is false, so
                    // index 0 is marked and only B→A at 200 remains. When the timestamps are
                    // equal, the else branch marks index i, which is the earlier position in the
                    // list.
                    if (Long.valueOf(f.getTimestamp()) > Long.valueOf(s.getTimestamp())) {
                        itemsToDelete.add(j);
                    } else {
                        itemsToDelete.add(i);
                    }
                }
            }

        }

        // Indexes are removed from the highest down, once each, so a removal shifts no index still
        // to be removed.
        for (int index : new TreeSet<>(itemsToDelete).descendingSet()) {
            // Because the loop variable is an int, this call resolves to List.remove(int), which
            // removes by position, rather than remove(Object), which would look for an Integer
            // element.
            messages.remove(index);
        }

        return messages;
    }

    /**
     * Sorts the given list in place, oldest first by numeric timestamp, and returns the same list.
     * Collections.sort is stable, so messages with equal timestamps keep their relative order. A
     * timestamp that is null or not numeric raises NumberFormatException while the comparator
     * runs.
     */
    public static List<MessageModel> sortMessages(List<MessageModel> messages) {

        Collections.sort(messages, new Comparator<MessageModel>() {
            @Override
            public int compare(MessageModel f1, MessageModel f2) {
                if (Long.valueOf(f1.getTimestamp()) > Long.valueOf(f2.getTimestamp())) {
                    return 1;
                } else if (Long.valueOf(f1.getTimestamp()) < Long.valueOf(f2.getTimestamp())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return messages;
    }

    /**
     * Sorts the list returned by getMessages in place with the same oldest-first numeric
     * comparator as sortMessages. It then wraps that list and the original getUsers() value in a
     * new MessageListWithUsersObject.
     */
    public static MessageListWithUsersObject sortMessagesObjects(MessageListWithUsersObject messagesObject) {

        List<MessageModel> messages = messagesObject.getMessages();

        Collections.sort(messages, new Comparator<MessageModel>() {
            @Override
            public int compare(MessageModel f1, MessageModel f2) {
                if (Long.valueOf(f1.getTimestamp()) > Long.valueOf(f2.getTimestamp())) {
                    return 1;
                } else if (Long.valueOf(f1.getTimestamp()) < Long.valueOf(f2.getTimestamp())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return new MessageListWithUsersObject(messages, messagesObject.getUsers());
    }

    public String getId() {
        return id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Changing the id changes which row a later save updates, and it does not rename the stored
     * row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setRead(int read) {
        this.read = read;
    }

    /**
     * Reads the same message field as getMessage; setContent and setMessage also write that one
     * field.
     */
    public String getContent() {
        return message;
    }

    public void setContent(String content) {
        this.message = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getRead() {
        return read;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
    }

    public double getPhotoRatio() {
        return photoRatio;
    }

    public void setPhotoRatio(double photoRatio) {
        this.photoRatio = photoRatio;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
