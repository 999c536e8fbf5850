package com.ralnevan.android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    @Test
    public void errorRoundTripsThroughServerJsonAndMissingFieldsReadAsZeroAndEmpty() throws Exception {
        Error error = Error.createFromJson(new JSONObject("{\"code\":403,\"description\":\"Permission Denied\"}"));
        assertEquals(403, error.getCode());
        assertEquals("Permission Denied", Error.createFromJson(error.toJson()).getDescription());

        Error empty = Error.createFromJson(new JSONObject("{}"));
        assertEquals(0, empty.getCode());
        assertEquals("", empty.getDescription());
    }
}
