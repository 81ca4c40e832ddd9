/*
 * A plain data holder with public fields and no behaviour.
 */
package com.ixtazo.lib.ersdk;

/**
 * The e-mail a survey page asks to send, as JSON: {"address": "...", "subject": "..."}.
 */
public class SurveyEmail {
    public String address;
    public String subject;
}
