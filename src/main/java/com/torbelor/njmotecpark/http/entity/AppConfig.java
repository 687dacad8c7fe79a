package com.torbelor.njmotecpark.http.entity;

import java.util.List;

/**
 * A module package's app.json: {"files": [folders to install], "main": "entry page"}.
 */
public class AppConfig {
    private List<String> files;
    private String main;

    public List<String> getFiles() {
        return files;
    }

    public String getMain() {
        return main;
    }
}
