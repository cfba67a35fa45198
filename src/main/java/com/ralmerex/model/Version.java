/*
 * Holds one app version record as a mutable bean whose fields are read and written only through
 * paired getters and setters, with no checks or derived values.
 */
package com.ralmerex.model;

public class Version {

    private int appver_id;

    /**
     * ctype is an int and type a separate string; nothing here keeps the two in agreement.
     */
    private int ctype;

    /**
     * A string, so compareTo orders versions by characters: "1.10" sorts before "1.9", and a
     * numeric comparison needs the parts split and parsed first.
     */
    private String verno;

    private String vername;

    private String vercontent;

    private String filepath;

    /**
     * Times are raw strings with no parsing here.
     */
    private String pub_time;

    private String create_time;

    /**
     * An int rather than a boolean, defaulting to 0 and stored as given with no range check.
     */
    private int mustupdate;

    private String type;

    public int getAppver_id() {
        return appver_id;
    }

    public void setAppver_id(int appver_id) {
        this.appver_id = appver_id;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getVerno() {
        return verno;
    }

    public void setVerno(String verno) {
        this.verno = verno;
    }

    public String getVername() {
        return vername;
    }

    public void setVername(String vername) {
        this.vername = vername;
    }

    public String getVercontent() {
        return vercontent;
    }

    public void setVercontent(String vercontent) {
        this.vercontent = vercontent;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getMustupdate() {
        return mustupdate;
    }

    public void setMustupdate(int mustupdate) {
        this.mustupdate = mustupdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
