/*
 * Plain data holder for one shop item, filled by Json from the catalog.
 */
package com.qualera.cubicrun.shop;

public class ShopEntry {
    public String title;
    public String description;
    public int price;
    public String icon;
    public int baseDistance;
    public int extraValue;
    public int time;

}
