package com.belnonex.pfu.mobile.device;

/**
 * Remembers the sequence numbers of the last notifications handled by one trigger listener, so a
 * notification the scanner sends again is acted on only once. The oldest number is forgotten when
 * the capacity is reached.
 */
class RecentTriggerFilter {
    private final ScanSession session;
    private final int[] numbers;
    private int count = 0;
    private int next = 0;

    RecentTriggerFilter(ScanSession session, int capacity) {
        this.session = session;
        this.numbers = new int[capacity];
    }

    boolean contains(int sequenceNumber) {
        for (int i = 0; i < count; i++) {
            if (numbers[i] == sequenceNumber) {
                return true;
            }
        }
        return false;
    }

    void add(int sequenceNumber) {
        numbers[next] = sequenceNumber;
        next = (next + 1) % numbers.length;
        if (count < numbers.length) {
            count++;
        }
    }
}
