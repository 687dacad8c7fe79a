/*
 * A plain greenDAO entity that ModuleDao maps to the table MODULE. Its id stays null until the row
 * is inserted, and then ModuleDao.updateKeyAfterInsert fills in the row id.
 */
package com.torbelor.njmotecpark.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A downloaded web module: its code, installed version, package url and main page.
 */
@Entity
public class Module {

    /**
     * An autoincrement key: leave it null on new rows and SQLite assigns the next id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String code;
    private String version;
    private String packageUrl;
    private String main;

    /**
     * ModuleDao.readEntity calls this with the columns in the order id, name, code, version,
     * packageUrl, main.
     */
    public Module(Long id, String name, String code, String version, String packageUrl, String main) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.version = version;
        this.packageUrl = packageUrl;
        this.main = main;
    }

    /**
     * A no-argument constructor, used by greenDAO and by callers that fill the fields through
     * setters.
     */
    public Module() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageUrl() {
        return this.packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getMain() {
        return this.main;
    }

    public void setMain(String main) {
        this.main = main;
    }
}
