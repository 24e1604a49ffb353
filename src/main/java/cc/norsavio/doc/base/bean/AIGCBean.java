/*
 * Holds five properties, four text values and one integer label, each exposed through a plain
 * getter and setter with no checks or conversion.
 */
package cc.norsavio.doc.base.bean;

public class AIGCBean {
    private String ContentProducer;
    private String ContentPropagator;
    /**
     * An int, so it reads 0 until set, while the String properties read null.
     */
    private int Label;
    private String ProduceID;
    private String PropagateID;

    public String getContentProducer() {
        return ContentProducer;
    }

    public void setContentProducer(String ContentProducer) {
        this.ContentProducer = ContentProducer;
    }

    public String getContentPropagator() {
        return ContentPropagator;
    }

    public void setContentPropagator(String ContentPropagator) {
        this.ContentPropagator = ContentPropagator;
    }

    public int getLabel() {
        return Label;
    }

    public void setLabel(int Label) {
        this.Label = Label;
    }

    public String getProduceID() {
        return ProduceID;
    }

    public void setProduceID(String ProduceID) {
        this.ProduceID = ProduceID;
    }

    public String getPropagateID() {
        return PropagateID;
    }

    public void setPropagateID(String PropagateID) {
        this.PropagateID = PropagateID;
    }
}
