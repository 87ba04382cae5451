package meldarel.smartmeter.model;

/**
 * Answer type of APIServices.getMeterDataYearly. No code reads its members (the reports read every
 * period as DayMeterData), so it declares none.
 */
public class YearlyMeterData {
}
