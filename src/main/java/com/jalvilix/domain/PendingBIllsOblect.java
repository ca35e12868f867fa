/*
 * One pending bill in the pending-bills list: invoice number, amount and whether its row is ticked.
 */
package com.jalvilix.domain;

public class PendingBIllsOblect {
    private String invoice;
    private String amount;
    private boolean ischecked;

    public PendingBIllsOblect(String invoice, String amount, String date, boolean ischecked) {
        this.invoice = invoice;
        this.amount = amount;
        this.ischecked = ischecked;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isIschecked() {
        return ischecked;
    }
}
