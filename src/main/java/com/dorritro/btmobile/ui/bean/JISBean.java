/*
 * Pairs a JIS model string with its CCA value, both kept as text, as JISData.getJIS builds them;
 * the no-argument constructor leaves both fields null.
 */
package com.dorritro.btmobile.ui.bean;

public class JISBean {
    private String jis;
    private String cca;

    public JISBean() {
    }

    public String getCca() {
        return cca;
    }

    public String getJis() {
        return jis;
    }

    public void setCca(String cca) {
        this.cca = cca;
    }

    public void setJis(String jis) {
        this.jis = jis;
    }

    public JISBean(String jis, String cca) {
        this.jis = jis;
        this.cca = cca;
    }
}
