/*
 * Top-level configuration holder with one field per section, each typed by its own bean, from ai
 * and llm settings through obs, share, sms, upgrade, version, vip and wx. It has no logic: every
 * getter returns the stored reference and every setter replaces it, with no validation or
 * defaults. All fields are object references, so a section never set reads as null, and callers
 * must check each level before chaining calls such as getWx().getAndroid().
 */
package cc.norsavio.lib.bean;

public class ProjectConfBean {

    private AiConfBean ai;
    private AliConfBean ali;
    private BaseUrlsConfBean baseUrls;
    private CustomerConfBean customer;
    private IcpsConfBean icps;
    private ImgSuffixsBean imgSuffixs;
    private KdocConfBean kdoc;
    private LlmConfBean llm;
    private ObsConfBean obs;
    private ShareConfBean share;
    private SmsConfBean sms;
    /**
     * The norsavio section nests the mark, sheet and slide beans, so reaching a mark URL takes three
     * null checks: this field, getMark(), and the URL itself.
     */
    private NorsavioConfBean norsavio;
    /**
     * ProjectConfig.upgradeBean is a separate static field of the same type that starts as null;
     * nothing in this class copies a value between the two.
     */
    private UpgradeBean upgrade;
    /**
     * The int fields inside VersionBean read 0 when unset, so here only this reference itself can
     * be null.
     */
    private VersionBean version;
    private VipConfBean vip;
    /**
     * This section nests a further bean, WxMerchantBean under getAndroid(), so reaching merchant
     * data takes two null checks.
     */
    private WxConfBean wx;


    public AiConfBean getAi() {
        return ai;
    }

    public AliConfBean getAli() {
        return ali;
    }

    public BaseUrlsConfBean getBaseUrls() {
        return baseUrls;
    }

    public CustomerConfBean getCustomer() {
        return customer;
    }

    public IcpsConfBean getIcps() {
        return icps;
    }

    public ImgSuffixsBean getImgSuffixs() {
        return imgSuffixs;
    }

    public KdocConfBean getKdoc() {
        return kdoc;
    }

    public LlmConfBean getLlm() {
        return llm;
    }

    public ObsConfBean getObs() {
        return obs;
    }

    public ShareConfBean getShare() {
        return share;
    }

    public SmsConfBean getSms() {
        return sms;
    }

    public NorsavioConfBean getNorsavio() {
        return norsavio;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public VersionBean getVersion() {
        return version;
    }

    public VipConfBean getVip() {
        return vip;
    }

    public WxConfBean getWx() {
        return wx;
    }

    public void setAi(AiConfBean ai) {
        this.ai = ai;
    }

    public void setAli(AliConfBean ali) {
        this.ali = ali;
    }

    public void setBaseUrls(BaseUrlsConfBean baseUrls) {
        this.baseUrls = baseUrls;
    }

    public void setCustomer(CustomerConfBean customer) {
        this.customer = customer;
    }

    public void setIcps(IcpsConfBean icps) {
        this.icps = icps;
    }

    public void setImgSuffixs(ImgSuffixsBean imgSuffixs) {
        this.imgSuffixs = imgSuffixs;
    }

    public void setKdoc(KdocConfBean kdoc) {
        this.kdoc = kdoc;
    }

    public void setLlm(LlmConfBean llm) {
        this.llm = llm;
    }

    public void setObs(ObsConfBean obs) {
        this.obs = obs;
    }

    public void setShare(ShareConfBean share) {
        this.share = share;
    }

    public void setSms(SmsConfBean sms) {
        this.sms = sms;
    }

    public void setNorsavio(NorsavioConfBean norsavio) {
        this.norsavio = norsavio;
    }

    public void setUpgrade(UpgradeBean upgrade) {
        this.upgrade = upgrade;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public void setVip(VipConfBean vip) {
        this.vip = vip;
    }

    public void setWx(WxConfBean wx) {
        this.wx = wx;
    }
}
