/*
 * Reads an XML file from the app's assets with a pull parser and runs the text inside each query
 * element, matched case-insensitively, as SQL against the given database. Database's upgrade step
 * calls runScript once per version. Failures are printed and swallowed: a bad statement skips only
 * itself, while a missing file or malformed XML stops the rest of that script.
 */
package com.ns.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;

import kotlin.text.StringsKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlScriptRunner {
    private final Context context;

    public XmlScriptRunner(Context context) {
        this.context = context;
    }

    private final void executeSql(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Try-with-resources closes the asset stream even when parsing throws.
     */
    public final void runScript(SQLiteDatabase db, String fileName) {
        try (InputStream inputStream = this.context.getResources().getAssets().open(fileName)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            // Set by a query start tag and cleared by its end tag, so text outside query elements,
            // such as whitespace between them, is never executed.
            boolean inQuery = false;

            // Executes the text content of every <query> element
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, and the ignore-case equals treats null as not
                // equal to "query".
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (StringsKt.equals(tagName, "query", true)) {
                            inQuery = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (inQuery) {
                            // Each TEXT event inside a query is passed to executeSql separately.
                            String query = parser.getText();
                            this.executeSql(db, query);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (StringsKt.equals(tagName, "query", true)) {
                            inQuery = false;
                        }
                }

                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }
}
