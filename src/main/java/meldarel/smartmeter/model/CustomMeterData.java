package meldarel.smartmeter.model;

/**
 * Answer type of APIServices.getMeterDataCustom. No code reads its members (the reports read a
 * custom range as DayMeterData), so it declares none.
 */
public class CustomMeterData {
}
