package com.ralnevan.android.social.jp;

import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.JsonResponseHandler;
import com.ralnevan.android.network.RequestSender;
import com.ralnevan.android.utils.ApiClientFactory;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Textdata class</h1>
 * <p>
 * Textdata allows create, read, update and delete operations on text records that are grouped by a common
 * "group name" string.
 * </p>
 * <h2>Textdata record</h2>
 * <p>
 * Records returned from the service, or supplied to the create or update methods of this class, are handled as
 * JSON objects. A response may hold a list of records under "entry":
 * </p>
 * <p>
 * <pre>
 * {
 * entry: [
 * {
 * id: "service-generated-textdata-id",
 * groupName: "groupName",
 * parentId: "",
 * writerId: "writer-user-id",
 * ownerId: "owner-user-id",
 * data: "application data",
 * status: status value,
 * published: "date string",
 * updated: "date string"
 * }
 * , {
 * --- more entries ---
 * }
 * ]
 * }
 * </pre>
 * </p>
 * <p>
 * A response without "entry" is read as a single record. The JSON form of an entry that is sent must be shorter
 * than 400 characters when {@link Platform#isUsRegion()} is true and shorter than 2048 characters otherwise.
 * </p>
 */
public final class Textdata {
    /**
     * <p>
     * A text data record as an instance of TextdataEntry.
     * </p>
     * <p>
     * Holds the fields entryId, groupName, parentId, writerId, ownerId, data, status, publish and updated, each
     * with a getter and a setter. Instances can be populated from JSON received from the service with
     * {@link #createFromJson(JSONObject)} or {@link #setFromJson(JSONObject)}, and are turned into JSON with
     * {@link #toJsonObject()}, which always includes "data" and "status" and includes the other fields only when
     * they are not empty.
     * </p>
     */

    // -- TextdataEntry - - - - - - - - - - - - - - - -//
    public static class TextdataEntry {
        /**
         * Every field starts as an empty string or zero rather than null, so toJsonObject leaves
         * out the optional fields of a new entry and always sends "data" with a status of "0".
         */
        String entryId = "";
        String groupName = "";
        String parentId = "";
        String writerId = "";
        String ownerId = "";
        String data = "";
        int status = 0;
        String publish = "";
        String updated = "";

        /**
         * Builds a new entry from a service record. Any key missing from the JSON ends up as an
         * empty string, or as 0 for status, because setFromJson reads each key with optString or
         * optInt.
         */
        public static TextdataEntry createFromJson(JSONObject json) {
            TextdataEntry entry = new TextdataEntry();
            entry.setFromJson(json);
            return entry;
        }

        public String getData() {
            return data;
        }

        public String getEntryId() {
            return entryId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getParentId() {
            return parentId;
        }

        public String getPublish() {
            return publish;
        }

        public int getStatus() {
            return status;
        }

        public String getUpdated() {
            return updated;
        }

        public String getWriterId() {
            return writerId;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setEntryId(String entryId) {
            this.entryId = entryId;
        }

        /**
         * Overwrites every field, including the ones the JSON does not contain. A key that is
         * absent becomes "" (or 0 for status), so earlier values are lost rather than kept. Note
         * that the service key "published" is stored in the field named publish.
         */
        public void setFromJson(JSONObject json) {
            setEntryId(json.optString("id"));
            setGroupName(json.optString("groupName"));
            setParentId(json.optString("parentId"));
            setWriterId(json.optString("writerId"));
            setOwnerId(json.optString("ownerId"));
            setData(json.optString("data"));
            // optInt also turns a numeric string into an int. This matters because toJsonObject
            // sends status as a string, and a record echoed back by the service still reads
            // correctly.
            setStatus(json.optInt("status"));
            setPublish(json.optString("published"));
            setUpdated(json.optString("updated"));
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setPublish(String publish) {
            this.publish = publish;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public void setWriterId(String writerId) {
            this.writerId = writerId;
        }

        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("data", this.getData());
                // Status is sent as a string, not a JSON number. For example, status 3 is written
                // as "status":"3". That extra pair of quotes counts against the length limit in
                // isEntryWithinLimit.
                json.put("status", Integer.toString(this.getStatus()));
                // The following are optional fields
                if (this.getEntryId() != null && this.getEntryId().length() != 0)
                    json.put("id", this.getEntryId());
                // Optional fields are included only when they are neither null nor empty. An empty
                // string therefore means "leave out", and an entry cannot send an explicitly empty
                // value for these keys.
                if (this.getGroupName() != null && this.getGroupName().length() != 0)
                    json.put("groupName", this.getGroupName());
                if (this.getParentId() != null && this.getParentId().length() != 0)
                    json.put("parentId", this.getParentId());
                if (this.getWriterId() != null && this.getWriterId().length() != 0)
                    json.put("writerId", this.getWriterId());
                if (this.getOwnerId() != null && this.getOwnerId().length() != 0)
                    json.put("ownerId", this.getOwnerId());
                if (this.getPublish() != null && this.getPublish().length() != 0)
                    json.put("published", this.getPublish());
                if (this.getUpdated() != null && this.getUpdated().length() != 0)
                    json.put("updated", this.getUpdated());
            } catch (JSONException e) {
                // Any JSONException is swallowed, so the caller gets back whatever fields were
                // added before the failure.
                e.printStackTrace();
            }
            return json;
        }

    }

    /**
     * Measures the serialized JSON, not just the data string. Keys, quotes and escaping all count.
     * For example, {"data":"abc","status":"0"} is 27 characters. The bound is exclusive, so an
     * entry serialized to exactly 400 characters fails in the US region.
     */
    private static boolean isEntryWithinLimit(TextdataEntry entry) {
        // The region is read on every call, so the limit follows whatever Platform reports at the
        // moment of sending.
        int maxLength = Platform.isUsRegion() ? 400 : 2048;
        return entry.toJsonObject().toString().length() < maxLength;
    }

    /**
     * Only the upper bound is checked. An empty group name passes, and null is rejected before its
     * length is read. The limit of 32 counts UTF-16 chars, not bytes.
     */
    private static boolean isGroupNameValid(String groupName) {
        return groupName != null && groupName.length() <= 32;
    }

    /**
     * <h1>createEntry()</h1>
     * <p>
     * Creates a new text record.
     * </p>
     * <p>
     * The JSON form of the entry must be shorter than the limit described in the class description, otherwise an
     * error is returned. This is checked locally before any data is sent.
     * </p>
     * <p>
     * The entryId allocated for the record is available in the TextdataEntry instance passed to onSuccess. It is
     * needed for record updates.
     * </p>
     *
     * @param groupName A string of up to 32 characters that groups the record with others.
     * @param data      A TextdataEntry instance holding the data and status of the record.
     * @param complete  A OnCreateEntryComplete instance in whose onSuccess method the result of the call is returned.
     */
    public static void createEntry(String groupName, TextdataEntry data, OnCreateEntryComplete complete) {
        // Validation failures call onError synchronously, before this method returns and before
        // any request is built. Callers must therefore expect the callback to run on their own
        // thread.
        if (!isGroupNameValid(groupName)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of groupName"));
            return;
        }
        // isEntryWithinLimit dereferences data, so a null entry throws NullPointerException here
        // instead of reaching onError.
        if (!isEntryWithinLimit(data)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of entry data"));
            return;
        }

        try {
            final RequestSender sender = ApiClientFactory.createApiClient(false);
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdata", data.toJsonObject());
            // "@app" is sent literally in place of an actual app id.
            params.put("appId", "@app");
            sender.sendRequest("textdata.create", params,
                    new CreateEntryCallback(complete));
        } catch (JSONException e) {
            // The JSONException branch covers building params. An SDKException from
            // getRequestSender is reported as not initialized, and in that case no request is
            // sent.
            complete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * <h1>deleteEntry()</h1>
     * <p>
     * Deletes a text data record.
     * </p>
     * <p>
     * Accepts the groupName that was set when the record was created and the entryId that was allocated by the
     * service. The complete parameter is an instance of an interface with two call-back methods that will be called
     * with an error or on success.
     * </p>
     *
     * @param groupName The groupName set up for the record being deleted.
     * @param entryId   The entryId of the record, i.e. the "entryId" field of the TextdataEntry that is passed to
     *                  the onSuccess method of OnCreateEntryComplete.
     * @param complete  An instance of call-back interface to receive success or failed access (error description).
     */
    public static void deleteEntry(String groupName, String entryId, OnUpdateEntryComplete complete) {
        // entryId is not validated here. A null entryId goes to params.put, which drops the key
        // under org.json rules, so the request is sent without "textdataId".
        if (!isGroupNameValid(groupName)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of groupName"));
            return;
        }

        try {
            final RequestSender sender = ApiClientFactory.createApiClient(false);
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            // Delete reuses UpdateEntryCallback, so its failures are logged with an "updateEntry"
            // message.
            params.put("textdataId", entryId);
            params.put("appId", "@app");
            sender.sendRequest("textdata.delete", params,
                    new UpdateEntryCallback(complete));
        } catch (JSONException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * <h1>getEntries()</h1>
     * <p>
     * Retrieves text data records.
     * </p>
     * <p>
     * Accepts a list of entryId strings as a parameter. If this is null or has zero entries an error will be
     * returned. The complete parameter is an instance of an interface with two call-back methods that will be called
     * with an error or with a list of TextdataEntry instances.
     * </p>
     *
     * @param groupName The groupName set up for the records.
     * @param entryIds  A list of entryId strings, obtained at the time that the records were created.
     * @param complete  An instance of call-back interface to receive success (the text record data) or failed
     *                  access (error description).
     */
    public static void getEntries(String groupName, ArrayList entryIds, OnGetEntriesComplete complete) {
        if (!isGroupNameValid(groupName)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of groupName"));
            return;
        }
        // An empty list is refused locally so that no request is sent for zero records.
        if (entryIds == null || entryIds.size() == 0) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of entryIds parameter"));
            return;
        }

        try {
            final RequestSender sender = ApiClientFactory.createApiClient(false);
            JSONObject param = new JSONObject();
            param.put("textdataGroupName", groupName);
            // The raw ArrayList is wrapped as a JSON array. Its elements are expected to be
            // entryId strings, but the type does not enforce that.
            param.put("textdataId", new JSONArray(entryIds));
            param.put("appId", "@app");
            sender.sendRequest("textdata.get", param,
                    new GetEntriesCallback(complete));
        } catch (JSONException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * <h1>updateEntry()</h1>
     * <p>
     * Updates a text data record.
     * </p>
     * <p>
     * This works in a very similar way to the createEntry method. The data passed must conform to the same size
     * limitations as for creating. If the size is exceeded an error will be returned.
     * </p>
     *
     * @param groupName The groupName set up for the record being updated
     * @param entryId   The entryId of the record being updated.
     * @param data      The new value for the record.
     * @param complete  An instance of call-back interface to receive success or failed access (error description).
     */
    public static void updateEntry(String groupName, String entryId, TextdataEntry data,
                                   OnUpdateEntryComplete complete) {
        if (!isGroupNameValid(groupName)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of groupName"));
            return;
        }
        // The size check runs on the new data only. The entryId passed separately is not counted,
        // even if data also carries an "id".
        if (!isEntryWithinLimit(data)) {
            complete.onError(new com.ralnevan.android.Error(400, "Illegal length of entry data"));
            return;
        }

        try {
            final RequestSender sender = ApiClientFactory.createApiClient(false);
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdataId", entryId);
            // data.toJsonObject() may also include its own "id" next to "textdataId". The two are
            // sent independently and are not compared.
            params.put("textdata", data.toJsonObject());
            params.put("appId", "@app");
            sender.sendRequest("textdata.update", params,
                    new UpdateEntryCallback(complete));
        } catch (JSONException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            complete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    // OnCreateEntryComplete interface

    /**
     * Callback interface for receiving the result of the call to create a record.
     * <p>
     * <b>onError</b> will be called with an Error when the request fails or cannot reach the server.
     * </p>
     * <p>
     * <b>onSuccess</b> will be called with a TextdataEntry instance that is populated with the values that are
     * returned from the server.
     * </p>
     */

    public interface OnCreateEntryComplete {
        void onSuccess(TextdataEntry entry);

        void onError(com.ralnevan.android.Error error);
    }

    // CreateEntryCallback
    public static final class CreateEntryCallback extends JsonResponseHandler {
        protected OnCreateEntryComplete complete = null;

        CreateEntryCallback(OnCreateEntryComplete complete) {
            // The listener is handed to JsonResponseHandler as well as kept here. The three
            // overrides below are what route each outcome to it.
            super(complete);
            this.complete = complete;
        }

        @Override
        public final void onError(com.ralnevan.android.Error error, JSONObject response) {
            // The code and description are appended with no separator between them.
            Logger.e("Textdata", "createEntry request failure" + error.getCode() + error.getDescription());
            complete.onError(error);
        }

        @Override
        public final void onFailure(Throwable t, String responseBody) {
            Logger.e("Textdata", "createEntry request failure due to not connecting to the server: " + t.getMessage());
            // onFailure means the server was never reached, so it is reported as
            // NETWORK_UNAVAILABLE regardless of responseBody.
            com.ralnevan.android.Error error = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, t);
            complete.onError(error);
        }

        @Override
        public final void onSuccess(JSONObject response) {
            // The whole response is read as a single record. Fields the server omits come back as
            // "" or 0.
            TextdataEntry createdEntry = TextdataEntry.createFromJson(response);
            complete.onSuccess(createdEntry);
        }
    }

    // GetEntriesCallback
    public static final class GetEntriesCallback extends JsonResponseHandler {
        protected OnGetEntriesComplete complete = null;

        GetEntriesCallback(OnGetEntriesComplete complete) {
            super(complete);
            this.complete = complete;
        }

        @Override
        public final void onError(com.ralnevan.android.Error error, JSONObject response) {
            Logger.e("Textdata", "getEntries request failure" + error.getCode() + error.getDescription());
            complete.onError(error);
        }

        @Override
        public final void onFailure(Throwable t, String responseBody) {
            Logger.e("Textdata", "getEntries request failure due to not connecting to the server: " + t.getMessage());
            com.ralnevan.android.Error error = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, t);
            complete.onError(error);
        }

        @Override
        public final void onSuccess(JSONObject response) {
            ArrayList retrievedData = new ArrayList();
            try {
                // Handles both shapes of response. With "entry", each element becomes one list
                // item. Without it, the response itself is one record, so the list always has at
                // least one item.
                if (response.has("entry")) {
                    // A non-array "entry", or a non-object element inside it, throws
                    // JSONException. That is reported as SERVER_UNEXPECTED_RESPONSE and no partial
                    // list is passed on.
                    JSONArray entries = response.getJSONArray("entry");
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        TextdataEntry createdEntry = TextdataEntry.createFromJson(entry);
                        retrievedData.add(createdEntry);
                    }
                } else
                    retrievedData.add(TextdataEntry.createFromJson(response));

                // Called outside the loop, so onSuccess fires at most once per response.
                complete.onSuccess(retrievedData);
            } catch (JSONException e) {
                com.ralnevan.android.Error error = new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
                complete.onError(error);
            }
        }
    }

    /**
     * Callback interface for receiving the result of the call to get a set of records.
     * <p>
     * <b>onError</b> will be called with an Error when the request fails, cannot reach the server or the response
     * cannot be read.
     * </p>
     * <p>
     * <b>onSuccess</b> will pass back a list containing one TextdataEntry instance for each record in the response.
     * </p>
     */
    public interface OnGetEntriesComplete {
        void onSuccess(ArrayList list);

        void onError(com.ralnevan.android.Error error);
    }

    // UpdateEntryCallback
    public static final class UpdateEntryCallback extends JsonResponseHandler {
        protected OnUpdateEntryComplete complete = null;

        UpdateEntryCallback(OnUpdateEntryComplete complete) {
            super(complete);
            this.complete = complete;
        }

        @Override
        public final void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
            Logger.e("Textdata", "updateEntry request failure" + error.getCode() + error.getDescription());
            complete.onError(error);
        }

        @Override
        public final void onFailure(Throwable t, String responseBody) {
            Logger.e("Textdata", "updateEntry request failure due to not connecting to the server: " + t.getMessage());
            com.ralnevan.android.Error error = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, t);
            complete.onError(error);
        }

        @Override
        public final void onSuccess(JSONObject successData) {
            // The response body is ignored. Update and delete report success without passing back
            // any data.
            complete.onSuccess();
        }
    }

    /**
     * Callback interface for receiving the result of the call to update or delete a record.
     * <p>
     * <b>onError</b> will be called with an Error when the request fails or cannot reach the server.
     * </p>
     * <p>
     * <b>onSuccess</b> will be called without arguments on success.
     * </p>
     */
    public interface OnUpdateEntryComplete {
        void onSuccess();

        void onError(com.ralnevan.android.Error error);
    }
}
