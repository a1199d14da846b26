package com.multiplatform.model;

/**
 * A country or city from get_countries; is_selected marks the one chosen in a list.
 */
public class CountryObject {
    public String id = "", name = "", code = "", parent = "", code_number = "", flag_image = "";
    public String center_latitude = "", center_longitude = "", region = "", is_city = "", is_capital = "";
    public boolean is_selected = false;
}
