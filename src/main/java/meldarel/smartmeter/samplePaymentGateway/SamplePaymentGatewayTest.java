/*
 * Empty activity that adds nothing beyond what BaseActivity already provides.
 */
package meldarel.smartmeter.samplePaymentGateway;

import meldarel.smartmeter.BaseActivity;

public class SamplePaymentGatewayTest extends BaseActivity {
}
