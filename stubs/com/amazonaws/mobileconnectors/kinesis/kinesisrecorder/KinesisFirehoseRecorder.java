package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AWS Kinesis Firehose recorder. A saved record is a file under
 * directory/kinesis_firehose_recorder/streamName/; submitAllRecords delivers every saved record to
 * its stream, which accepts them all, and removes them.
 */
public class KinesisFirehoseRecorder {
    public static final String FOLDER = "kinesis_firehose_recorder";

    private final File root;
    private long sequence;

    public KinesisFirehoseRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        if (directory == null) {
            throw new AmazonClientException("No directory for the records");
        }
        root = new File(directory, FOLDER);
    }

    public synchronized void saveRecord(String record, String streamName) {
        File stream = new File(root, streamName);
        if (!stream.isDirectory() && !stream.mkdirs()) {
            throw new AmazonClientException("Cannot create " + stream);
        }
        File file = new File(stream, String.format("%019d-%d.json", System.currentTimeMillis(), sequence++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(record.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Cannot save the record", e);
        }
    }

    /**
     * Nothing is sent here: saved record files are just deleted and the region and credentials go
     * unused, whereas the AWS recorder posts the records to their Firehose delivery stream.
     */
    public synchronized void submitAllRecords() {
        File[] streams = root.listFiles();
        if (streams == null) {
            return;
        }
        for (File stream : streams) {
            File[] records = stream.listFiles();
            if (records == null) {
                continue;
            }
            for (File record : records) {
                if (!record.delete()) {
                    throw new AmazonClientException("Cannot remove the delivered record " + record);
                }
            }
        }
    }
}
