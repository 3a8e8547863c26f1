package com.lorratra.supermarket.Models;

/**
 * One slide of the home slider: its picture url and the link it opens ("" for none).
 */
public class SliderModel {
    String pic;
    String url;

    public SliderModel(String pic, String url) {
        this.pic = pic;
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
