/*
 * Contract for passing a recharge amount, given as a string, together with an integer type.
 */
package meldarel.smartmeter.checkout;

public interface Communicator {

    void rechargeAmount(String amount, int type);
}
