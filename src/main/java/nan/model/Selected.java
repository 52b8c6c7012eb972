/*
 * Read-flag contract; Message delegates it to its MessageHeader.
 */
package nan.model;

public interface Selected {
    public boolean isRead();
    
    public void setRead(boolean read);
}
