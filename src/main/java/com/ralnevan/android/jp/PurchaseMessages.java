/*
 * Builds a table of Japanese interface messages in which each key maps to identical text, and
 * answers lookups through the getString override it inherits from StringUtils. The public create
 * factory calls the package-private constructor, which fills the instance map through addEntry, so
 * an instance is ready for lookups as soon as construction returns.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.utils.StringUtils;
import java.util.HashMap;

public final class PurchaseMessages extends StringUtils {
    /** Japanese message texts, each keyed by the same text. */
    protected HashMap strings = new HashMap();

    /**
     * This is the way to get an instance from outside the package, because the constructor has
     * only package access.
     */
    public static PurchaseMessages create() {
        return new PurchaseMessages();
    }

    /**
     * The field initializer for strings runs before this body, so the map already exists when the
     * first addEntry call stores into it.
     */
    PurchaseMessages() {
        addEntry("コイン", "コイン");
        addEntry("アイテム購入確認", "アイテム購入確認");
        // The key keeps its positional placeholders such as %1$s, so a lookup must pass the
        // unformatted pattern rather than text that already has values filled in.
        addEntry("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s", "「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s");
        addEntry("購入", "購入");
        addEntry("キャンセル", "キャンセル");
        addEntry("が足りないため購入する事ができません", "が足りないため購入する事ができません");
        addEntry("購入ページへ", "購入ページへ");
        addEntry("閉じる", "閉じる");
        addEntry("購入制限", "購入制限");
        addEntry("購入制限のため購入する事ができません", "購入制限のため購入する事ができません");
        addEntry("販売停止", "販売停止");
        addEntry("現在このゲームではアイテム販売を停止しております", "現在このゲームではアイテム販売を停止しております");
        addEntry("ログアウト", "ログアウト");
        addEntry("ログアウトします。よろしいですか？", "ログアウトします。よろしいですか？");
        addEntry("OK", "OK");
        addEntry("この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        addEntry("モバゲーアプリを起動します。よろしいですか？", "モバゲーアプリを起動します。よろしいですか？");
        addEntry("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        addEntry("この機能はSandbox上では確認できません。", "この機能はSandbox上では確認できません。");
        addEntry("モバゲーアプリをダウンロードしますか？", "モバゲーアプリをダウンロードしますか？");
        addEntry("モバゲーアプリを開きます。", "モバゲーアプリを開きます。");
        addEntry("プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        // This key repeats one added earlier, and HashMap.put replaces the stored value; both
        // texts are identical, so the table ends up the same.
        addEntry("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        addEntry("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。", "この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");
        addEntry("購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。", "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。");
        addEntry("読み込み中\nしばらくお待ちください", "読み込み中\nしばらくお待ちください");
        addEntry("サーバー接続エラー", "サーバー接続エラー");
        addEntry("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。", "インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");
        addEntry("送信確認", "送信確認");
        addEntry("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？", "処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？");
        addEntry("送信", "送信");
        addEntry("購入データを\n送信中です...", "購入データを\n送信中です...");
        addEntry("購入データを送信中です...", "購入データを送信中です...");
        addEntry("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。", "購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");
        addEntry("ネットワークエラー", "ネットワークエラー");
        addEntry("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。", "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");
        addEntry("再試行", "再試行");
        // The opening parenthesis belongs to this key, while the closing parenthesis is stored as
        // an entry of its own.
        addEntry("購入情報が正しくないか、\n既に購入済みです。\n(", "購入情報が正しくないか、\n既に購入済みです。\n(");
        addEntry(")", ")");
        addEntry("購入エラー", "購入エラー");
        addEntry("Error.", "Error.");
        addEntry("loading...", "loading...");
        addEntry("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。", "インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
        addEntry("購入準備中です", "購入準備中です");
        addEntry("システムエラー", "システムエラー");
        addEntry("商品情報が見つかりません。管理者にお問い合わせください。", "商品情報が見つかりません。管理者にお問い合わせください。");
        addEntry("iTunes Storeに接続できません。ネットワーク接続を確認してください。", "iTunes Storeに接続できません。ネットワーク接続を確認してください。");
        addEntry("%sウォンを決済しますか?", "%sウォンを決済しますか?");
        addEntry("コイン購入", "コイン購入");
        addEntry("いいえ", "いいえ");
    }

    private void addEntry(String key, String value) {
        // When a key is added twice, only its latest value is kept.
        strings.put(key, value);
    }

    @Override
    protected final String getString(String key) {
        // Casts the raw map's Object result to String; an unknown key, or null, gets null back
        // because no such entry is ever stored.
        return (String)strings.get(key);
    }
}
