package com.eltelin.lockmarket.weather;

/**
 * One row of the "city" table in city.db, as CityDatabase reads it. The code is the number that
 * the weather URLs take.
 */
public class City {
	private final String province;
	private final String city;
	private final String number;
	private final String firstpy;
	private final String allpy;
	private final String allfirstpy;

	public City(String province, String city, String number, String firstpy, String allpy, String allfirstpy) {
		this.province = province;
		this.city = city;
		this.number = number;
		this.firstpy = firstpy;
		this.allpy = allpy;
		this.allfirstpy = allfirstpy;
	}

	public String getCode() {
		return number;
	}

	@Override
	public String toString() {
		return "City [province=" + province + ", city=" + city + ", number=" + number
				+ ", allpy=" + allpy + ", allfirstpy=" + allfirstpy + ", firstpy=" + firstpy + "]";
	}

}
