/**
 * Takes the outcome of an InternetConnection: the whole body of the answer, or its failure.
 */
public interface Receiver
{
    /**
     * length counts the valid bytes of data, from index 0.
     */
    void received(String url, byte[] data, int length);

    void failure(String url);
}
