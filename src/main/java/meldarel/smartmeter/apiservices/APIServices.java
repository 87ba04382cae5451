/*
 * Declares the Retrofit calls the app makes to the meter server. Each returns an RxJava 1
 * Observable that sends its request only when subscribed and then emits the parsed reply. Fixed
 * endpoints take their absolute URL from APIConstants in the method annotation; the others take a
 * runtime URL through @Url, which callers build from the constants that carry tokens. JsonObject
 * bodies and replies pass through whatever converter the Retrofit instance is built with.
 */
package meldarel.smartmeter.apiservices;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

import meldarel.smartmeter.model.BillsResp;
import meldarel.smartmeter.model.CustomMeterData;
import meldarel.smartmeter.model.DayMeterData;
import meldarel.smartmeter.model.DeleteNotificationsResp;
import meldarel.smartmeter.model.LoginReq;
import meldarel.smartmeter.model.LoginResp;
import meldarel.smartmeter.model.MeterDataReq;
import meldarel.smartmeter.model.MeterDataResp;
import meldarel.smartmeter.model.NotificationListResp;
import meldarel.smartmeter.model.OtpReq;
import meldarel.smartmeter.model.PaymentsResp;
import meldarel.smartmeter.model.PendingBillsResp;
import meldarel.smartmeter.model.RechargeResponse;
import meldarel.smartmeter.model.TariffDataResp;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.model.YearlyMeterData;
import meldarel.smartmeter.model.payment_charge.PaymentChargeResponseModel;

public interface APIServices {

    @POST(APIConstants.LOGIN)
    Observable<LoginResp> login(@Body LoginReq userReq);

    @POST(APIConstants.VALIDATE_OTP)
    Observable<UserResp> validateOTP(@Body OtpReq userReq);

    @POST(APIConstants.GET_METER_DATA)
    Observable<MeterDataResp> getMeterData(@Body MeterDataReq userReq);

    @POST()
    Observable<DayMeterData> getMeterDataWise(@Url() String url,@Body JsonObject userReq);

    @POST(APIConstants.GET_METER_DATA_MONTHLY)
    Observable<DayMeterData> getMeterDataDay(@Body JsonObject userReq);

    @POST(APIConstants.GET_METER_DATA_YEARLY)
    Observable<DayMeterData> getMeterDataMonthly(@Body JsonObject userReq);

    /**
     * Same endpoint as getMeterDataMonthly; only the reply type differs, here YearlyMeterData.
     */
    @POST(APIConstants.GET_METER_DATA_YEARLY)
    Observable<YearlyMeterData> getMeterDataYearly(@Body JsonObject userReq);

    @POST(APIConstants.GET_NOTIFICATIONS)
    Observable<NotificationListResp> getNotificationList(@Body JsonObject userReq);

    /**
     * The url is UPDATE_SETTINGS with {userId} replaced, and the reply is parsed as UserResp, the
     * same type validateOTP and getCustomerData return.
     */
    @PATCH
    Observable<UserResp> updateSettings(@Url() String url, @Body JsonObject userReq);

    @GET
    Observable<BillsResp> getBillsData(@Url() String url);

    @GET
    Observable<PaymentsResp> getPaymentsData(@Url() String url);

    @GET
    Observable<TariffDataResp> getTariffData(@Url() String url);

    @POST(APIConstants.DELETE_NOTIFICATIONS)
    Observable<DeleteNotificationsResp> deleteNotifications(@Body JsonObject userReq);

    @GET
    Observable<UserResp> getCustomerData(@Url() String url);

    @GET
    Observable<PaymentChargeResponseModel> getPaymentCharge(@Url() String url);

    /**
     * The reply stays a raw JsonObject, so callers read its fields by name with no model class.
     */
    @POST(APIConstants.PAY_BILL)
    Observable<JsonObject> payBill(@Body JsonObject userReq);

    @POST(APIConstants.PAY_BILL_BETA)
    Observable<JsonObject> payBillBeta(@Body JsonObject userReq);

    /**
     * A GET whose inputs all travel in the query string of the given URL, which must have every
     * brace token replaced.
     */
    @GET
    Observable<RechargeResponse> rechargeWallet(@Url() String url);

    @POST(APIConstants.GET_METER_DATA_CUSTOM)
    Observable<CustomMeterData> getMeterDataCustom(@Body JsonObject jsonObject);

    @GET
    Observable<PendingBillsResp> getPendingBills(@Url() String url);

    /**
     * Share the reply types of getBillsData and getPaymentsData and differ from them only in the
     * URL the caller passes.
     */
    @GET
    Observable<BillsResp> getSMBillsData(@Url() String url);

    @GET
    Observable<PaymentsResp> getSMPaymentsData(@Url() String url);
}
