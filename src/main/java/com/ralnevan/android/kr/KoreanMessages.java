/*
 * Holds a fixed table from Japanese interface text to Korean text and answers lookups from it. The
 * constructor fills the map once through putString, create() is the public way to get an instance,
 * and translate is the override through which the base class asks for a string. A key matches only
 * when it is exactly equal, including newlines, spaces, punctuation and format specifiers.
 */
package com.ralnevan.android.kr;

import com.ralnevan.android.utils.StringUtils;

import java.util.HashMap;

// Maps the Japanese source messages to their Korean translations.
public final class KoreanMessages extends StringUtils {

    /**
     * Keyed by the full Japanese string, so values come back as Object and are cast in translate.
     * It is created by the field initializer, which runs before the constructor body calls
     * putString.
     */
    protected HashMap strings = new HashMap();

    /**
     * A putString with a key already present replaces the earlier value; each key below appears
     * once.
     */
    KoreanMessages() {
        // Platform
        putString("モバコイン", "모바코인");
        putString("コイン", "코인");
        putString("アイテム購入確認", "아이템 구매 확인");
        // Positional specifiers keep their numbers in the Korean text, so the caller passes the
        // same argument list for both languages: the price stays at %3$d and the balance at %5$d,
        // each followed by its currency name.
        putString("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s", "[%1$s] %2$d개를 %3$d %4$s으로 구매합니다. \n현재 잔액: %5$d %6$s");
        // The nopatchim-prefixed key is a separate entry whose translation uses the particle 로
        // instead of 으로; the caller decides which of the two keys to look up.
        putString("nopatchim 「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s", "[%1$s] %2$d개를 %3$d %4$s로 구매합니다. \n현재 잔액: %5$d %6$s");
        putString("購入", "구매");
        putString("キャンセル", "취소");
        putString("が足りないため購入する事ができません", "이 부족하여 구매할 수 없습니다.");
        // Same pairing as the purchase message: the prefixed key gives 가 where the plain key gives
        // 이.
        putString("nopatchim が足りないため購入する事ができません", "가 부족하여 구매할 수 없습니다.");
        putString("購入ページへ", "구매 페이지로 이동");
        putString("閉じる", "닫기");
        putString("購入制限", "구매 제한");
        putString("購入制限のため購入する事ができません", "구매 제한으로 인해 구매할 수 없습니다.");
        putString("販売停止", "아이템을 구입할 수 없습니다.");
        putString("現在このゲームではアイテム販売を停止しております", "현재 이 어플리케이션에서는, 아이템 판매를 중지중입니다.");
        putString("ログアウト", "로그아웃");
        putString("ログアウトします。よろしいですか？", "로그아웃하시겠습니까?");
        putString("OK", "확인");
        putString("この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？",
                "이 기능을 이용하려면 다음 모바게 애플리케이션이 필요합니다. 다음 모바게 애플리케이션을 다운로드하시겠습니까?");
        putString("モバゲーアプリを起動します。よろしいですか？", "다음 모바게 애플리케이션을 실행하시겠습니까?");
        putString("モバゲーアプリでプロフィールページを開きます。", "다음 모바게 애플리케이션에서 프로필 페이지를 엽니다.");
        putString("この機能はSandbox上では確認できません。", "You cannot use this function in Sandbox Environment.");
        putString("モバゲーアプリをダウンロードしますか？", "다음 모바게 애플리케이션을 다운로드하시겠습니까?");
        putString("モバゲーアプリを開きます。", "다음 모바게 애플리케이션을 엽니다.");
        putString("プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "프로필 페이지를 열려면 다음 모바게 애플리케이션이 필요합니다. 다음 모바게 애플리케이션을 다운로드하시겠습니까?");
        putString("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。", "본 기기에서는 In App Billing 결제를 이용할 수 없습니다. 관리자에게 문의해주십시오.");
        // In App Billing Error Messages
        putString("購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。", "구매할 수 없습니다. \n\n잠시 후에 \n구매 버튼을 다시 눌러주십시오.");
        putString("読み込み中\nしばらくお待ちください", "불러오기 중\n잠시 기다려주십시오.");
        putString("サーバー接続エラー", "서버 연결 에러");
        putString("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。", "인터넷 연결을 확인해주십시오. 인터넷 연결에 문제가 없는 경우, 잠시 기다렸다가 다시 시도해주십시오.");
        putString("送信確認", "전송 확인");
        putString("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？", "처리되지 않은 주문 데이터가 있습니다. 지금 바로 데이터를 전송하여 주문을 처리하시겠습니까?");
        putString("送信", "전송");
        putString("購入データを\n送信中です...", "구매 데이터를\n전송 중입니다…");
        putString("購入データを送信中です...", "구매 데이터를 전송 중입니다…");
        putString("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。", "구입 데이터가 전송\n되지 않았습니다. \n\n재전송을 위해 \n네트워크 연결을 확인한 후\n다시 구입 버튼을 눌러주십시오.");
        putString("ネットワークエラー", "네트워크 에러");
        putString("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。", "구입 데이터가 전송\n되지 않았습니다. \n\n재전송을 위해 \n네트워크 연결을 확인한 후\n다시 시도해주십시오.");
        putString("再試行", "재시도");
        // This message ends with an open parenthesis and the closing one is its own entry, so a
        // caller can place a value between two lookups.
        putString("購入情報が正しくないか、\n既に購入済みです。\n(", "구매 정보가 올바르지 않거나\n이미 구매가 완료되었습니다.\n(");
        putString(")", ")");
        putString("購入エラー", "구매 에러");
        // Entries mapped to themselves still give a non-null result from translate instead of a
        // miss.
        putString("Error.", "Error.");
        putString("loading...", "loading...");
        putString("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。", "인터넷 연결을 확인하십시오. 인터넷 연결에 문제가 없는 경우, 잠시 기다렸다가 다시 시도해주십시오.");
        putString("購入準備中です", "구매 준비 중입니다.");
        putString("システムエラー", "시스템 에러");
        putString("商品情報が見つかりません。管理者にお問い合わせください。", "상품 정보를 찾을 수 없습니다. 관리자에게 문의해주십시오.");
        putString("iTunes Storeに接続できません。ネットワーク接続を確認してください。", "iTunes Store에 연결할 수 없습니다. 네트워크 연결을 확인해주십시오.");
        putString("購入できませんでした", "구매할 수 없습니다. ");
        putString("しばらく経ってから再度購入ボタンを押してください。", "잠시 후에 다시\n구매 버튼을 눌러주십시오.");
        // Coin purchase dialog
        putString("%sウォンを決済しますか?", "%s원을 결제하시겠습니까?");
        putString("コイン購入", "코인 구입");
        putString("いいえ", "아니오");
        // App launch error messages
        putString("起動できません", "명령을 실행할 수 없습니다");
        putString("端末に該当アプリが設置されていません。", "단말기에 해당 애플리케이션이 설치되어 있지 않습니다.");
    }

    /**
     * The constructor is package-private, so code outside the package gets instances only from
     * here; each call builds and fills a new map.
     */
    public static KoreanMessages create() {
        return new KoreanMessages();
    }

    private void putString(String key, String str) {
        strings.put(key, str);
    }

    /**
     * Returns null when the key is absent, because HashMap.get yields null for a missing key; no
     * fallback to the Japanese text happens here.
     */
    @Override
    protected final String translate(String name) {
        return (String) strings.get(name);
    }
}
