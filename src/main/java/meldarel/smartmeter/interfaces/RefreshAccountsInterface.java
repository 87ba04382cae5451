/*
 * Callbacks for a refresh and for paying a month's bill amount.
 */
package meldarel.smartmeter.interfaces;

public interface RefreshAccountsInterface {
    void OnRefreshClicked();

    void onSMPayClicked(String amount, int month, int year);
}
