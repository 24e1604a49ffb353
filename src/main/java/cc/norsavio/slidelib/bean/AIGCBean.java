/*
 * Holds five values, four strings and one int, that callers read and write through plain getters
 * and setters with no checks, conversion or logic between them.
 */
package cc.norsavio.slidelib.bean;

public class AIGCBean {
    private String ContentProducer;
    private String ContentPropagator;
    /**
     * Being a primitive, this reads as 0 until set, while the string fields read as null.
     */
    private int Label;
    private String ProduceID;
    private String PropagateID;

    public String getContentProducer() {
        return ContentProducer;
    }

    public String getContentPropagator() {
        return ContentPropagator;
    }

    public int getLabel() {
        return Label;
    }

    public String getProduceID() {
        return ProduceID;
    }

    public String getPropagateID() {
        return PropagateID;
    }

    public void setContentProducer(String contentProducer) {
        ContentProducer = contentProducer;
    }

    public void setContentPropagator(String contentPropagator) {
        ContentPropagator = contentPropagator;
    }

    /**
     * Any int is stored as given; no range is enforced.
     */
    public void setLabel(int label) {
        Label = label;
    }

    public void setProduceID(String produceID) {
        ProduceID = produceID;
    }

    public void setPropagateID(String propagateID) {
        PropagateID = propagateID;
    }
}
