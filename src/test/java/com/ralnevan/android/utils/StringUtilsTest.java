package com.ralnevan.android.utils;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.kr.KoreanMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void regionMessagesTranslateAndAKeyWithoutMessageComesBackAsItself() {
        StringUtils.setMessages(KoreanMessages.create());
        assertEquals("닫기", StringUtils.localize("閉じる"));
        assertEquals("未登録", StringUtils.getText("未登録"));
        StringUtils.setMessages(null);
    }
}
