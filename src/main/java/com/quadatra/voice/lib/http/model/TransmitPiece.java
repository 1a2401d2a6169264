/*
 * Immutable holder for one chunk of a voice file and its flags, passed whole to the upload and
 * streaming calls.
 */
package com.quadatra.voice.lib.http.model;

/**
 * One piece of a voice file: total is 0 for the first piece, isEnd is 1 for the last.
 */
public class TransmitPiece {
    private final String fileId;
    /**
     * The tests pass the piece's index here (0, 1, 2…), and the upload request carries it as
     * dataIndex.
     */
    private final int total;
    /**
     * The array is kept as given, not copied, so a caller's later writes show through getPiece.
     */
    private final byte[] piece;
    /**
     * This is 0 or 1, and the tests see it sent as needDiscern.
     */
    private final int isDiscern;
    private final int isEnd;

    public TransmitPiece(String fileId, int total, byte[] piece, int isDiscern, int isEnd) {
        this.fileId = fileId;
        this.total = total;
        this.piece = piece;
        this.isDiscern = isDiscern;
        this.isEnd = isEnd;
    }

    public String getFileId() {
        return fileId;
    }

    public int getTotal() {
        return total;
    }

    public byte[] getPiece() {
        return piece;
    }

    public int getIsDiscern() {
        return isDiscern;
    }

    public int getIsEnd() {
        return isEnd;
    }
}
