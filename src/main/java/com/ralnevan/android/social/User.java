/*
 * Models a social user profile as fourteen fields that are filled from JSON and written back to it
 * using the key strings in the nested Field enum. setFromJson overwrites every field and
 * normalizes the id with stripUserId. toJson writes all fields back, and toJsonForUnity writes the
 * same set minus grade. fieldsToJsonArray turns a chosen list of Field values into an array of
 * their key strings. New instances start with empty strings, zeros and false.
 */
package com.ralnevan.android.social;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String id;
    private String displayName;
    private String nickname;
    private String aboutMe;
    private int age;
    private String birthday;
    private String gender;
    private boolean hasApp;
    private int grade;
    private String thumbnailUrl;
    private String jobType;
    private String bloodType;
    private boolean isVerified;
    private boolean isFamous;

    /**
     * Strings start empty rather than null, so a fresh User returns non-null strings from its
     * getters and toJson includes every key.
     */
    public User() {
        id = "";
        displayName = "";
        nickname = "";
        aboutMe = "";
        age = 0;
        birthday = "";
        gender = "";
        grade = 0;
        hasApp = false;
        thumbnailUrl = "";
        jobType = "";
        bloodType = "";
        isVerified = false;
        isFamous = false;
    }

    public static User createFromJson(JSONObject object) {
        User user = new User();
        user.setFromJson(object);
        return user;
    }

    /**
     * Keys appear in the order given, duplicates included; an empty array gives an empty result,
     * while a null array throws IllegalArgumentException.
     */
    public static JSONArray fieldsToJsonArray(Field[] fields) {
        JSONArray array = new JSONArray();
        if (fields == null) {
            throw new IllegalArgumentException(
                    "The fields argument for User.fieldsToJsonArray() is null.");
        }
        // getKey adds the enum's key string, not its constant name; for example, DISPLAY_NAME adds
        // "displayName".
        for (Field field : fields) {
            array.put(field.getKey());
        }
        return array;
    }

    /**
     * Returns null for null, the input unchanged when it has no colon, and otherwise the text
     * between the first and second colon; for example, "abc:123" gives "123" and "a:b:c" gives
     * "b".
     */
    public static String stripUserId(String userId) {
        if (userId == null) {
            userId = null;
        } else if (userId.contains(":")) {
            userId = userId.split(":")[1];
        }
        return userId;
    }

    public String getAboutMe() {
        return this.aboutMe;
    }

    public int getAge() {
        return this.age;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getBloodType() {
        return this.bloodType;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGender() {
        return this.gender;
    }

    public int getGrade() {
        return this.grade;
    }

    public String getId() {
        return this.id;
    }

    public String getJobType() {
        return this.jobType;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public boolean isFamous() {
        return this.isFamous;
    }

    public boolean isHasApp() {
        return this.hasApp;
    }

    public boolean isVerified() {
        return this.isVerified;
    }

    /**
     * Setters store the value as given, with no checks; a null string is kept as null and later
     * left out by toJson.
     */
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Every field is overwritten: a missing key becomes "" for strings, 0 for ints and false for
     * booleans through the opt getters, so calling this on an existing User discards any earlier
     * value the object does not carry.
     */
    public void setFromJson(JSONObject object) {
        setId(stripUserId(object.optString(Field.ID.getKey())));
        setDisplayName(object.optString(Field.DISPLAY_NAME.getKey()));
        setNickname(object.optString(Field.NICKNAME.getKey()));
        setAboutMe(object.optString(Field.ABOUT_ME.getKey()));
        setAge(object.optInt(Field.AGE.getKey()));
        setBirthday(object.optString(Field.BIRTHDAY.getKey()));
        setGender(object.optString(Field.GENDER.getKey()));
        setGrade(object.optInt(Field.GRADE.getKey()));
        setHasApp(object.optBoolean(Field.HAS_APP.getKey()));
        setThumbnailUrl(object.optString(Field.THUMBNAIL_URL.getKey()));
        setJobType(object.optString(Field.JOB_TYPE.getKey()));
        setBloodType(object.optString(Field.BLOOD_TYPE.getKey()));
        setIsVerified(object.optBoolean(Field.IS_VERIFIED.getKey()));
        setIsFamous(object.optBoolean(Field.IS_FAMOUS.getKey()));
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHasApp(boolean hasApp) {
        this.hasApp = hasApp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFamous(boolean isFamous) {
        this.isFamous = isFamous;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * JSONObject.put removes the key when given null, so a string field set to null is absent from
     * the output; on an exception the catch returns whatever was added before it.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.NICKNAME.getKey(), getNickname());
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.BIRTHDAY.getKey(), getBirthday());
            object.put(Field.GENDER.getKey(), getGender());
            object.put(Field.GRADE.getKey(), getGrade());
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.JOB_TYPE.getKey(), getJobType());
            object.put(Field.BLOOD_TYPE.getKey(), getBloodType());
            object.put(Field.IS_VERIFIED.getKey(), isVerified());
            object.put(Field.IS_FAMOUS.getKey(), isFamous());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same keys and order as toJson, except that grade is not written.
     */
    public JSONObject toJsonForUnity() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.NICKNAME.getKey(), getNickname());
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.BIRTHDAY.getKey(), getBirthday());
            object.put(Field.GENDER.getKey(), getGender());
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.JOB_TYPE.getKey(), getJobType());
            object.put(Field.BLOOD_TYPE.getKey(), getBloodType());
            object.put(Field.IS_VERIFIED.getKey(), isVerified());
            object.put(Field.IS_FAMOUS.getKey(), isFamous());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Each key is the JSON name used by setFromJson, toJson, toJsonForUnity and fieldsToJsonArray,
     * so changing one changes the format this class reads and writes everywhere.
     */
    public enum Field {
        ID("id"),  // User ID. String.
        DISPLAY_NAME("displayName"),  // Display name. String.
        NICKNAME("nickname"),  // Nickname. String.
        ABOUT_ME("aboutMe"),
        AGE("age"),
        BIRTHDAY("birthday"),
        GENDER("gender"),
        GRADE("grade"),
        HAS_APP("hasApp"),
        THUMBNAIL_URL("thumbnailUrl"),
        JOB_TYPE("jobType"),
        BLOOD_TYPE("bloodType"),
        IS_VERIFIED("isVerified"),
        IS_FAMOUS("isFamous");
        private String mKey;

        private Field(String key) {
            this.mKey = key;
        }

        public final String getKey() {
            return this.mKey;
        }
    }

}
