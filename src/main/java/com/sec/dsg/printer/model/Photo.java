/*
 * Holds the state of one photo item: where its image comes from (image URI, original URI, web URL,
 * short URL), its text (title, description, date), an optional vCard, its social network type and
 * its print progress. Callers set and read fields through plain accessors, and nothing here checks
 * values or ties one field to another. The copy constructor holds the only logic: it builds a new
 * item from an existing one, copying most fields but starting print state fresh.
 */
package com.sec.dsg.printer.model;

import android.widget.ImageView;

import net.glxn.qrgen.core.scheme.VCard;

public class Photo
{
    /**
     * Values for imgType, whose default is TYPE_CAPTURE. They share 0 and 1 with TYPE_FILE and
     * TYPE_WEB_URL below, so a stored int alone does not say which pair it came from.
     */
    public static final int TYPE_CAPTURE          = 0;
    public static final int TYPE_BTN              = 1;

    public static final int TYPE_FILE             = 0;
    public static final int TYPE_WEB_URL          = 1;

    /**
     * Values for snsType, whose field default 0 equals SNS_TYPE_NORMAL. The setter accepts any
     * int, so values outside 0 to 7 are kept as given.
     */
    public static final int SNS_TYPE_NORMAL       = 0;
    public static final int SNS_TYPE_INSTAGRAM    = 1;
    public static final int SNS_TYPE_FACEBOOK     = 2;
    public static final int SNS_TYPE_TWITTER      = 3;
    public static final int SNS_TYPE_YOUTUBE      = 4;
    public static final int SNS_TYPE_GOOGLE       = 5;
    public static final int SNS_TYPE_QQ           = 6;
    public static final int SNS_TYPE_WECHAT       = 7;

    /**
     * Print progress of the item. A new Photo starts at NOTHING, and setPrintStatus accepts any
     * value in any order, so this class keeps no transition rules.
     */
    public enum PrintStatus
    {
        NOTHING,
        WAITING,
        PRINTING,
        PRINTED,
        CANCELED,
        ERROR,
        PRE_PRINTED,
        ERROR_CLEAR,
        RESEND,
        ALLCANCEL,
    }

    private int         imgType         = TYPE_CAPTURE;
    private String      url             = null;
    private String      shortUrl        = null;
    private String      imgUri          = null;
    private String      title           = null;
    private String      description;
    private String      date            = null;
    private int         snsType         = 0;
    private VCard       vCard           = null;
    /**
     * isChanged carries over in the copy constructor, while isPrinted always starts false in a
     * copy.
     */
    private boolean     isChanged       = false;
    private boolean     isPrinted       = false;
    private PrintStatus printStatus     = PrintStatus.NOTHING;

    private int         birthType;
    private boolean     isMoveToOtherScreen;

    private int         templateType;

    private String      orgUri          = null;

    private String      shareFile       = null;

    private long        fileDate        = 0;
    private long        qrDate          = 0;

    /**
     * Stays null for an item made with the no-argument constructor; the copy constructor always
     * sets CENTER_CROP.
     */
    private ImageView.ScaleType        scaleType;

    public ImageView.ScaleType getScaleType()
    {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    public void setTemplateType(int templateType)
    {
        this.templateType = templateType;
    }

    public int getTemplateType()
    {
        return templateType;
    }

    public PrintStatus getPrintStatus()
    {
        return printStatus;
    }

    public void setPrintStatus(PrintStatus status)
    {
        printStatus = status;
    }

    public boolean isPrinted()
    {
        return isPrinted;
    }

    public void setIsPrinted(boolean isPrinted)
    {
        this.isPrinted = isPrinted;
    }

    public boolean isChanged()
    {
        return isChanged;
    }

    public void setIsChanged(boolean isChanged)
    {
        this.isChanged = isChanged;
    }

    /**
     * Returns the stored VCard object itself, so changes made through it show up in this Photo.
     */
    public VCard getvCard()
    {
        return vCard;
    }

    public void setvCard(VCard vCard)
    {
        this.vCard = vCard;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getImgType()
    {
        return imgType;
    }

    public void setImgType(int imgType)
    {
        this.imgType = imgType;
    }

    public int getBirthType()
    {
        return birthType;
    }

    public void setBirthType(int birthType)
    {
        this.birthType = birthType;
    }

    public boolean getMoveToOtherScreen()
    {
        return isMoveToOtherScreen;
    }

    public void setMoveToOtherScreen(boolean moveToOtherScreen)
    {
        isMoveToOtherScreen = moveToOtherScreen;
    }

    public String getImgUri()
    {
        return imgUri;
    }

    public void setImgUri(String imgUri)
    {
        this.imgUri = imgUri;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getSnsType()
    {
        return snsType;
    }

    public void setSnsType(int snsType)
    {
        this.snsType = snsType;
    }

    /**
     * Assigns the same values the field initializers already give; scaleType, templateType and the
     * other uninitialized fields keep their zero, false or null defaults.
     */
    public Photo()
    {
        orgUri=null;
        birthType = 0;
        fileDate = 0;
    }

    /**
     * Print state is not carried over: in the copy isPrinted stays false, printStatus NOTHING,
     * shareFile null and qrDate 0. The scale type is set to CENTER_CROP rather than copied.
     */
    public Photo(Photo photo)
    {
        setImgType(photo.getImgType());
        setUrl(photo.getUrl());
        setImgUri(photo.getImgUri());
        setTitle(photo.getTitle());
        setDescription(photo.getDescription());
        setDate(photo.getDate());
        setSnsType(photo.getSnsType());

        // Writes the vCard to text and parses it back, so the copy gets its own VCard object; when
        // the source has none, the copy's stays null.
        if (null != photo.getvCard())
            setvCard(VCard.parse(photo.getvCard().toString()));

        setIsChanged(photo.isChanged());
        setBirthType(photo.getBirthType());
        setMoveToOtherScreen(photo.getMoveToOtherScreen());
        setTemplateType(photo.getTemplateType());

        setOrgUri(photo.getOrgUri());
        setFileDate(photo.getFileDate());

        setShortUrl(photo.getShortUrl());

        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setOrgUri(String uri)
    {
        orgUri = uri;
    }

    public String getOrgUri()
    {
        return orgUri;
    }

    public void setShareFile(String filename)
    {
        shareFile=filename;
    }

    public String getShareFile()
    {
        return shareFile;
    }

    public void setFileDate(long date)
    {
        fileDate=date;
    }

    public long getFileDate()
    {
        return fileDate;
    }

    public String getShortUrl()
    {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl)
    {
        this.shortUrl = shortUrl;
    }

    public void setQRDate(long date)
    {
        qrDate =date;
    }
    public long getQRDate()
    {
        return qrDate;
    }

}
