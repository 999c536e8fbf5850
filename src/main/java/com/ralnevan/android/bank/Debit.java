/*
 * Static entry points for debit transactions, each passing its arguments and callback straight to
 * BankDebitApi. The methods with bodies check the region first. The Japan and Korea branches make
 * the same call, and in any other region the method returns without calling the API or the
 * callback. Names differ between the two layers: createTransaction goes to getBillingItemStatus,
 * continueTransaction to getTransactionStatus, getTransaction to getOpenTransaction and
 * openTransaction to reopenTransaction.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.bank.BankDebitApi;

import java.util.ArrayList;

/**
 * The public entry class for bank.debit API
 *
 * @class com.ralnevan.android.bank.Debit
 */
public final class Debit {
  
  public static void createTransaction(ArrayList list, String comment, final Debit$OnProcessTransactionWithDialogComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.getBillingItemStatus(list, comment, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.getBillingItemStatus(list, comment, complete);
    }
  }

  public static void continueTransaction(String transactionId, final Debit$OnProcessTransactionWithDialogComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.getTransactionStatus(transactionId, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.getTransactionStatus(transactionId, complete);
    }
  }

  public static void getTransaction(String transactionId, final Debit$OnProcessTransactionComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.getOpenTransaction(transactionId, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.getOpenTransaction(transactionId, complete);
    }
  }

  public static void getPendingTransactions(final Debit$OnProcessTransactionComplete complete) {}

  /**
   * closeTransaction and cancelTransaction keep their names in BankDebitApi and take the callback
   * type without onCancel.
   */
  public static void closeTransaction(String transactionId, final Debit$OnProcessTransactionComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.closeTransaction(transactionId, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.closeTransaction(transactionId, complete);
    }
  }
  
  public static void cancelTransaction(String transactionId, Debit$OnProcessTransactionComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.cancelTransaction(transactionId, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.cancelTransaction(transactionId, complete);
    }
  }
  
  public static void openTransaction(String transactionId, Debit$OnProcessTransactionComplete complete) {
    if (Platform.isJapanRegion()) {
      BankDebitApi.reopenTransaction(transactionId, complete);
    } else if (Platform.isKoreaRegion()) {
      BankDebitApi.reopenTransaction(transactionId, complete);
    }
  }
}
