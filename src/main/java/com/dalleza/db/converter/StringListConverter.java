/*
 * Stores the services list as one TEXT value, written by StringUtil.listToString and read back by
 * splitting on commas; null stays null in both directions.
 */
package com.dalleza.db.converter;

import com.dalleza.utils.StringUtil;
import com.raizlabs.android.dbflow.annotation.TypeConverter;

import java.util.Arrays;
import java.util.List;

@TypeConverter
public class StringListConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, List> {
    @Override
    public String getDBValue(List model) {
        return model != null ?StringUtil.listToString(model) : null;
    }

    @Override
    public List<String> getModelValue(String data) {
        if (data != null){
            // split drops trailing empty parts, so a,b, gives two elements, while an empty string
            // gives one empty element.
            String[] split = data.split(",");
            // Arrays.asList gives a fixed-size list, so adding to or removing from a loaded
            // services list throws.
            return  Arrays.asList(split);
        }else {
            return null;
        }
    }
}
