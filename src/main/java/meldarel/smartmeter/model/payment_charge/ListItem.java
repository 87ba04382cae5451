/*
 * Plain data holder that Gson fills from JSON and that can be passed around by Java serialization.
 * It carries two whole-number amounts and four string identifiers, each exposed through a
 * getter/setter pair with no checks or derived values.
 */
package meldarel.smartmeter.model.payment_charge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem implements Serializable {

    /**
     * The JSON key comes from the annotation, not the field name, so renaming the field keeps the
     * wire format. If the key is absent the field stays 0, and a fractional JSON number such as
     * 1.5 fails to parse into this int.
     */
    @SerializedName("GST")
    private int GST;

    @SerializedName("internetCharges")
    private int internetCharges;

    @SerializedName("id")
    private String id;

    @SerializedName("projectId")
    private String projectId;

    /**
     * Field names start with a capital letter, so the setters below assign without a this. prefix.
     */
    @SerializedName("BankSchemeCode")
    private String BankSchemeCode;

    @SerializedName("ExtraChargesBankSchemeCode")
    private String ExtraChargesBankSchemeCode;

    public void setGST(int gST){
        this.GST = gST;
    }

    public int getGST(){
        return GST;
    }

    public void setInternetCharges(int internetCharges){
        this.internetCharges = internetCharges;
    }

    public int getInternetCharges(){
        return internetCharges;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public void setProjectId(String projectId){
        this.projectId = projectId;
    }

    public String getProjectId(){
        return projectId;
    }

    public String getBankSchemeCode() {
        return BankSchemeCode;
    }

    public void setBankSchemeCode(String bankSchemeCode) {
        // No this. prefix is needed because the parameter name differs in case from the field.
        BankSchemeCode = bankSchemeCode;
    }

    public String getExtraChargesBankSchemeCode() {
        return ExtraChargesBankSchemeCode;
    }

    public void setExtraChargesBankSchemeCode(String extraChargesBankSchemeCode) {
        ExtraChargesBankSchemeCode = extraChargesBankSchemeCode;
    }
}
