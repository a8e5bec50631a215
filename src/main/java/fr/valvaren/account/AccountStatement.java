/*
 * Mutable holder for one account statement: its ID, fixed at construction, plus the owning
 * account, period start and end dates, issue date and an optional file, all set afterwards through
 * setters that assign directly without validation.
 */
package fr.valvaren.account;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountStatement {

    final static private Logger LOGGER = LoggerFactory.getLogger(AccountStatement.class);

    private Account account;
    private Date startDate;
    private Date endDate;
    private Date date;
    /**
     * Stays null until setFile is called, so callers must check before reading the statement
     * contents.
     */
    private File file = null;
    private String statementId;

    public AccountStatement(String statementId) {
        this.statementId = statementId;
    }

    public File getFile() {
        return file;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getDate() {
        return date;
    }

    public String getStatementId() {
        return statementId;
    }

    public Account getAccount() {
        return account;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The reference is accepted but not stored, so no getter exists for it.
     */
    public void setReference(String reference) {
        // no op
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
