/*
 * Maps a weather description to drawable resources by searching it for key characters.
 */
package com.cynetra.chetubang.util;

import com.cynetra.chetubang.R;

public class WeatherResUtils {

    /**
     * Returns the same icon for every input.
     */
    public static int getWeatherIco(String weatherName){
        return R.drawable.weather_ico_2;
    }

    public static int getWeatherBg(String weatherName){
        // The checks run in order and the first match wins: "晴转雨" gives bg_1 because "晴" is tested
        // first, and text with none of the characters keeps bg_1. weatherName must be non-null.
        int result = R.drawable.weather_bg_1;
        if(weatherName.indexOf("晴")!=-1){
            result = R.drawable.weather_bg_1;
        }else if(weatherName.indexOf("云")!=-1){
            result = R.drawable.weather_bg_2;
        }else if(weatherName.indexOf("雨")!=-1){
            result = R.drawable.weather_bg_3;
        }else if(weatherName.indexOf("雷")!=-1){
            result = R.drawable.weather_bg_4;
        }else if(weatherName.indexOf("雪")!=-1){
            result = R.drawable.weather_bg_5;
        }
        return result;
    }
}
