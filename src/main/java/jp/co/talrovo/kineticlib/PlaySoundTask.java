package jp.co.talrovo.kineticlib;

import it.dorlatro.sdk.Dorlatro;

/**
 * Posted by dorlatroSendPayment for the native side's dorlatro_func_send_payment: hands the payment to the
 * dorlatro SDK.
 */
class PlaySoundTask implements Runnable {
    final KineticEngine engine;
    private final String token;
    private final float price;
    private final String sign;
    private final int count;

    PlaySoundTask(KineticEngine engine, String token, float price, String sign, int count) {
        this.engine = engine;
        this.token = token;
        this.price = price;
        this.sign = sign;
        this.count = count;
    }

    @Override
    public void run() {
        Dorlatro.sendPayment(this.token, this.price, this.sign, this.count);
    }
}
