/*
 * Immutable holder for one past trip, with every field kept as a String.
 */
package com.example.eltaxi;

/**
 * One past trip as Karbary reads it from the server.
 */
public class Modelpishin {
    /**
     * Price, date and time stay strings, so no parsing or formatting happens here. Callers join
     * them into text as given.
     */
    private final String idsafar, drivername, drivercar, driverpicurl, startaddress, endaddress, price, time, date, level;

    /**
     * All ten parameters are Strings, so the compiler cannot catch a swapped argument. Callers
     * must pass them in exactly this order, with time before date.
     */
    public Modelpishin(String idsafar, String drivername, String drivercar, String driverpicurl, String startaddress,
                       String endaddress, String price, String time, String date, String level) {
        this.idsafar = idsafar;
        this.drivername = drivername;
        this.drivercar = drivercar;
        this.driverpicurl = driverpicurl;
        this.startaddress = startaddress;
        this.endaddress = endaddress;
        this.price = price;
        this.time = time;
        this.date = date;
        this.level = level;
    }

    public String getIdsafar() {
        return idsafar;
    }

    public String getDrivername() {
        return drivername;
    }

    public String getDrivercar() {
        return drivercar;
    }

    public String getDriverpicurl() {
        return driverpicurl;
    }

    public String getStartaddress() {
        return startaddress;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getLevel() {
        return level;
    }
}
