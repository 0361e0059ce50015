package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class ConfigBeen implements Serializable {

    /**
     * config_type : 1
     * created_at : 2023-07-31T09:27:12Z
     * created_by : kf4e250620-6cfc-11ee-97ab-acde48001122
     * description : test data
     * id : 1
     * name : name
     * updated_at : 2023-07-31T09:27:12Z
     * updated_by : kf4e250620-6cfc-11ee-97ab-acde48001122
     * value : {"hello":"world"}
     */

    public int config_type;
    public String created_at;
    public String created_by;
    public String description;
    public int id;
    public String name;
    public String updated_at;
    public String updated_by;
    /**
     * value holds JSON as raw text, e.g. {"hello":"world"}. Callers must parse it.
     */
    public String value;
}
