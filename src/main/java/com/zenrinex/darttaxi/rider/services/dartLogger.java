/*
 * Writes session logs to a text file in the external storage root, opened in append mode so
 * earlier sessions stay. Calls are meant to go in order: appendLogStart writes a banner around a
 * header, appendLogContent writes and flushes one line per call, and appendLogClosing writes a
 * closing banner and closes the writer. If the file cannot be opened, every method returns without
 * writing.
 */
package com.zenrinex.darttaxi.rider.services;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class dartLogger {
    private File logFile;
    private BufferedWriter bufferedWriter;

    public dartLogger(String folderName){
        // "trip" becomes the file "trip_dart.txt" directly in the external storage root, not a
        // folder.
        String path = folderName.concat("_dart.txt");
        this.logFile = new File(Environment.getExternalStorageDirectory(), path);

        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // The true flag appends to existing content. A failure here leaves bufferedWriter
            // null.
            this.bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void appendLogStart(String msg){
        if(bufferedWriter == null) {
            return;
        }

        try {
            // The start banner is not flushed; it reaches the file with the next appendLogContent
            // flush or at close.
            bufferedWriter.append("**************************************************************");
            bufferedWriter.newLine();

            bufferedWriter.append(msg);
            bufferedWriter.newLine();

            bufferedWriter.append("**************************************************************");
            bufferedWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void appendLogContent(String msg){
        if(bufferedWriter == null){
            return;
        }
        try {
            bufferedWriter.append(msg);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void appendLogClosing(){
        if(bufferedWriter == null){
            return;
        }

        try {
            bufferedWriter.append("**************************************************************");
            bufferedWriter.newLine();
            bufferedWriter.append("**************************CLOSE*******************************");
            bufferedWriter.newLine();

            bufferedWriter.append("**************************************************************");
            bufferedWriter.newLine();
            // The writer is closed but not set to null, so later appends throw an IOException that
            // is caught and printed.
            bufferedWriter.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }
}
