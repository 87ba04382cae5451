/*
 * Declares the HOST_NAME strings, SECRET_KEY and ACC_ID as implicitly static final interface
 * constants.
 */
package meldarel.smartmeter.apputils;

public interface  AppStringConstants {
    String HOST_NAME = "EBS_SM_Account";
    String HOST_NAME_Recharge = "EBS_SM_Recharge";

    String SECRET_KEY= "YOUR_SECRET_KEY";                  //authKey;
    int ACC_ID = 28876;


}
