/*
 * Collects the absolute endpoint URLs that the app's Retrofit interface uses, plus a timeout value
 * and an HTML terms text. Every endpoint is SERVER_URL, reached through URL, joined with a path.
 * Interface fields are implicitly public static final, and these are built only from literals, so
 * each one is a compile-time constant that annotations such as @POST can take. Some URLs hold
 * brace tokens like {userId}. They are passed to @Url methods, where Retrofit does no
 * substitution, so callers must replace each token with a URL-safe value before making the call.
 */
package meldarel.smartmeter.apiservices;

public interface APIConstants {

      /**
       * Base of every endpoint below. Because each constant is inlined at compile time into the
       * classes that use it, a change here also needs those classes recompiled.
       */
      String SERVER_URL = "http://203.0.113.10:3045/api/";
    /**
     * Alias through which every endpoint is built, so URL and SERVER_URL are always the same
     * string.
     */
    String URL = SERVER_URL;
    /**
     * Because this and the other endpoints are absolute, Retrofit sends requests straight to them
     * whatever base URL its builder was given.
     */
    String LOGIN = URL + "customerData/getotp";
    String VALIDATE_OTP = URL + "customerData/validateOtp";
    String GET_METER_DATA = URL + "userMeterData/getMeterdata";
    /**
     * Bound to getMeterDataDay in APIServices, not to a method named monthly.
     */
    String GET_METER_DATA_MONTHLY = URL + "userMeterData/getMeterDataMonth";
    String GET_METER_DATA_YEARLY = URL + "userMeterData/getMeterDataYear";
    String GET_METER_DATA_ALL_YEAR = URL + "userMeterData/getMeterDataAllYear";
    String GET_METER_DATA_CUSTOM = URL + "userMeterData/getMeterDataCustomDate";
    String GET_NOTIFICATIONS = URL + "notifications/getNotifications";
    String DELETE_NOTIFICATIONS = URL + "notifications/deleteNotifications";
    /**
     * Carries {blockNo} and {flatNo} as query tokens; GET_PENDING_BILLS uses the same two names,
     * so one replacement step serves both.
     */
    String GET_BILLS_DATA = URL + "userBills/getMyBills?block={blockNo}&flatno={flatNo}";
    String GET_PENDING_BILLS = URL + "userBills/getPendingBills?block={blockNo}&flatno={flatNo}";
    String GET_TARIFF_DATA = URL + "tariffData/getTariffData";
    /**
     * {userId} is a query value here and in GET_CUSTOMER_DATA; replacing it with 42, for example,
     * gives a query of customerId=42.
     */
    String GET_PAYMENTS_DATA = URL + "userPayments/getPayments?customerId={userId}";
    String GET_CUSTOMER_DATA = URL + "customerData/getCustomerData?customerId={userId}";
    /**
     * The filter[where][projectId] key keeps its square brackets as written; only the {projectId}
     * token is meant to be replaced, and PAYMENT_CHARGES follows the same pattern.
     */
    String GET_TARIFF_DATAS = URL + "tariffData?filter[where][projectId]={projectId}";




    /**
     * A compile-time int with no unit stated here; it takes no part in any URL.
     */
    int ReadTimeOut = 30000;
    /**
     * Here {userId} is a path segment rather than a query value, and updateSettings sends this URL
     * with PATCH.
     */
    String UPDATE_SETTINGS = URL + "customerData/{userId}";

    String PAYMENT_CHARGES = URL + "paymentCharges?filter[where][projectId]={projectId}";
    /**
     * Posted with a JSON body by payBill; PAY_BILL_BETA is the matching path for payBillBeta.
     */
    String PAY_BILL = URL + "userBills/peyBill";
    String PAY_BILL_BETA = URL + "userBills/peyBillBeta";
    /**
     * Carries six tokens, all in the query string: project, user, block, flat, amount and
     * transaction id. Each must be replaced, or its braces stay in the request.
     */
    String RECHARGE_WALLET = URL + "meterdata/rechargeWallet1?projectId={projectId}&userId={userId}&block={blockId}&flatno={flatNo}&amount={amount}&transactioId={transactionId}";
    /**
     * Has the same six tokens as RECHARGE_WALLET in the same order, plus baseAmount and
     * paymentStatus, so code that fills one needs two extra replacements to fill the other.
     */
    String RECHARGE_WALLET_BETA = URL + "meterdata/rechargeWallet1Beta?projectId={projectId}&userId={userId}&block={blockId}&flatno={flatNo}&amount={amount}&transactioId={transactionId}&baseAmount={baseAmount}&paymentStatus={paymentStatus}";


    String TERMS = "   <h2 style=\"margin-bottom: 1em;\">Terms & Conditions</h2>\n" +
            "          <p>The content of the pages of this website is for your general information and use only. It is subject to change without notice. </p>\n" +
            "          <p> Neither we nor any third parties provide any warranty or guarantee as to the accuracy, timeliness, performance, completeness or suitability of the information and materials found or offered on this website for any particular purpose. You acknowledge that such information and materials may contain inaccuracies or errors and we expressly exclude liability for any such inaccuracies or errors to the fullest extent permitted by law.</p>\n" +
            "          <p>Your use of any information or materials on this website is entirely at your own risk, for which we shall not be liable. It shall be your own responsibility to ensure that any products, services or information available through this website meet your specific requirements.</p>\n" +
            "          <p>This website contains material which is owned by or licensed to us. This material includes, but is not limited to, the design, layout, look, appearance and graphics. Reproduction is prohibited other than in accordance with the copyright notice, which forms part of these terms and conditions.</p>\n" +
            "          <p>All trademarks reproduced in this website which are not the property of, or licensed to, the operator are acknowledged on the website.</p>\n" +
            "          <p>Unauthorised use of this website may give rise to a claim for damages and/or be a criminal offence.</p>\n" +
            "          <p>From time to time this website may also include links to other websites. These links are provided for your convenience to provide further information. They do not signify that we endorse the website(s). We have no responsibility for the content of the linked website(s).</p>\n" +
            "          <p>You may not create a link to this website from another website or document without Brightwater's prior written consent.</p>\n" +
            "          <p>Your use of this website and any dispute arising out of such use of the website is subject to the laws of India or other regulatory authority.</p>\n" +
            "          <p>We as a merchant shall be under no liability whatsoever in respect of any loss or damage arising directly or indirectly out of the decline of authorization for any Transaction, on Account of the Cardholder having exceeded the preset limit mutually agreed by us with our acquiring bank from time to time.</p>\n" +
            "        </div>\n" +
            "      </div>\n" +
            "      <div class=\"row\" style=\"padding-top: 4em;\">\n" +
            "        <div class=\"col\">\n" +
            "          <h2 style=\"margin-bottom: 1em;\">Disclaimer</h2>\n" +
            "          <p>The information contained in this website is for general information purposes only. The information is provided by Brightwater and while we endeavor to keep the information up to date and correct, we make no representations or warranties of any kind, express or implied, about the completeness, accuracy, reliability, suitability or availability with respect to the website or the information, products, services, or related graphics contained on the website for any purpose. Any reliance you place on such information is therefore strictly at your own risk. </p>\n" +
            "          <p> In no event will we be liable for any loss or damage including without limitation, indirect or consequential loss or damage, or any loss or damage whatsoever arising from loss of data or profits arise out of, or in connection with, the use of this website. </p>\n" +
            "          <p>Through this website you are able to link to other websites which are not under the control of Brightwater. We have no control over the nature, content and availability of those sites. The inclusion of any links does not necessarily imply a recommendation or endorse the views expressed within them.</p>\n" +
            "        </div>\n" +
            "\n" +
            "      </div>\n" +
            "      <div class=\"row\" style=\"padding-top: 4em;\">\n" +
            "        <div class=\"col\">\n" +
            "          <h2 style=\"margin-bottom: 1em;\">Cancellation & Refund Policy</h2>\n" +
            "          <p>Merchant business' return and cancellation policy must be made available to customers on website and they have to agree to its terms during the order process. Customers have to click on an \"Accept\" or \"Agree\" for return and cancellation button before submitting their payment information. Then, once the order has been submitted, policy can be sent to customers with the order confirmation email. </p>\n" +
            "          <p> Brightwater believes in helping its customers as far as possible, and has therefore a liberal cancellation policy. Under this policy: </p>\n" +
            "          <ul class=\"list-group\">\n" +
            "            <li class=\"list-group-item\">Cancellations will be considered only if the request is made within 72 hours of placing an order. However, the cancellation request will not be entertained if the orders have been communicated to the vendors/merchants and they have initiated the process of shipping them. </li>\n" +
            "            <li class=\"list-group-item\">There is no cancellation of orders placed under the Same Day Delivery category. </li>\n" +
            "            <li class=\"list-group-item\">No cancellations are entertained for those products that the (Company Name) marketing team has obtained on special occasions like Pongal, Diwali, Valentine\u2019s Day etc. These are limited occasion offers and therefore cancellations are not possible.</li>\n" +
            "            <li class=\"list-group-item\">Brightwater does not accept cancellation requests for perishable items like flowers, eatables etc. However, refund/replacement can be made if the customer establishes that the quality of product delivered is not good. </li>\n" +
            "            <li class=\"list-group-item\">In case you feel that the product received is not as shown on the site or as per your expectations, you must bring it to the notice of our customer service within 24 hours of receiving the product. The Customer Service Team after looking into your complaint will take an appropriate decision. </li>\n" +
            "            <li class=\"list-group-item\">In case of complaints regarding products that come with a warranty from manufacturers, please refer the issue to them.</li>\n" +
            "            <li class=\"list-group-item\">All above terms and conditions dynamically applicable depends on the association mutual agreement with the flat users.   </li>\n" +
            "          </ul>\n" +
            "        </div>\n" +
            "      </div>\n" +
            "";
}
