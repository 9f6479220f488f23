/*
 * Builds file names, splits paths into name and extension, creates folders and maps file
 * extensions to MIME types for an Android app. Everything is static: uniqueTempFileName joins a
 * millisecond timestamp with a shared counter, and getDefaultFileName adds an extension chosen
 * from a MIME type. getFileContentType goes the other way: it pulls the extension out with
 * getFileExtension and looks it up in TYPE_MAP. getFileDir picks external or internal app storage,
 * and makeFilePath creates a subfolder under it. The only shared mutable state is the
 * AtomicInteger counter; TYPE_MAP is filled once when the class loads and is only read afterwards.
 */
package com.torviro.mobile.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A holder of static helpers; no method reads or writes instance state, so callers use the class
 * directly.
 */
public class FileHelper {
    
    /**
     * Counter shared by every caller of uniqueTempFileName. incrementAndGet makes each call on any
     * thread get its own value, starting at 1. After Integer.MAX_VALUE it wraps to negative
     * numbers, as Java int arithmetic does.
     */
    private static AtomicInteger sequence = new AtomicInteger();
    
    /**
     * Both are searched with lastIndexOf, so only the last dot and the last forward slash count. A
     * backslash is not treated as a separator.
     */
    public static final String EXTENSION_SEPARATOR = ".";
    public static final String PATH_SEPARATOR = "/";
    
    /**
     * getDefaultFileName compares these against the start of a lowercased MIME type, so
     * "IMAGE/JPEG" and "image/png" both count as image.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    
    // MIME types
    public static final String TYPE_IMAGE = IMAGE + "/*";
    public static final String TYPE_VIDEO = VIDEO + "/*";
    public static final String TYPE_AUDIO = AUDIO + "/*";
    /**
     * Unlike the media prefixes, these are matched against the whole type ignoring case, so
     * "text/plain; charset=utf-8" matches none of them.
     */
    public static final String TYPE_TXT = "text/plain";
    public static final String TYPE_DOC = "application/msword";
    public static final String TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String TYPE_XLS = "application/vnd.ms-excel";
    public static final String TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String TYPE_CSV = "text/comma-separated-values";
    public static final String TYPE_PDF = "application/pdf";
    
    /**
     * A pattern that matches any type; the code in this class does not read it.
     */
    public static final String TYPE_OTHER = "*/*";
    
    // 扩展名（小写）到MIME类型的映射，重复的键以后放入的为准
    private static final Map<String, String> TYPE_MAP = new HashMap<String, String>() {
        // The map is an anonymous subclass of HashMap, which is Serializable, so it declares its
        // own serial version field.
        private static final long serialVersionUID = -449276457531492373L;
        
        {
            // This instance initializer runs once, when the class loads TYPE_MAP.
            // getFileContentType lowercases the extension before lookup, so a key only matches if
            // it is stored in lowercase.
            put("001", "application/x-001");
            put("301", "application/x-301");
            put("323", "text/h323"); //H.323文本文件（h323）
            put("906", "application/x-906");
            put("907", "drawing/907");
            put("a11", "application/x-a11");
            put("acp", "audio/x-mei-aac");
            put("ai", "application/postscript");
            put("aif", "audio/aiff"); //AIFF文件（AIF）
            put("aifc", "audio/aiff");
            put("aiff", "audio/aiff"); //AIFF文件（aiff）
            put("anv", "application/x-anv");
            put("apk", "application/vnd.android.package-archive");
            put("asa", "text/asa");
            put("asf", "video/x-ms-asf"); //Advanced Systems Format.asf
            put("asp", "text/asp"); //活动服务页（ASP）
            put("asx", "video/x-ms-asf"); //Advanced Streaming Format.asx
            put("au", "audio/basic");
            put("avi", "video/avi"); //AVI文件（AVI）
            put("awf", "application/vnd.adobe.workflow");
            put("biz", "text/xml");
            put("bmp", "application/x-bmp"); //BMP文件（BMP）
            put("bot", "application/x-bot");
            put("c4t", "application/x-c4t");
            put("c90", "application/x-c90");
            put("cal", "application/x-cals"); //CALS栅
            put("cat", "application/vnd.ms-pki.seccat");
            put("cdf", "application/x-netcdf");
            put("cdr", "application/x-cdr"); //CorelDraw的（CDR）
            put("cel", "application/x-cel");
            put("cer", "application/x-x509-ca-cert"); //互联网的安全证书（CER）
            put("cg4", "application/x-g4");
            put("cgm", "application/x-cgm");
            put("cit", "application/x-cit"); //CIT文件
            put("class", "java/*"); //JAVA文件（类）
            put("cml", "text/xml"); //化学标记语言（cml）
            put("cmp", "application/x-cmp");
            put("cmx", "application/x-cmx");
            put("cot", "application/x-cot");
            put("crl", "application/pkix-crl");
            put("crt", "application/x-x509-ca-cert"); //互联网安全证书（CRT）
            put("csi", "application/x-csi"); //CSI文件
            put("css", "text/css"); //样式表（CSS）
            put("cut", "application/x-cut");
            put("dbf", "application/x-dbf");
            put("dbm", "application/x-dbm");
            put("dbx", "application/x-dbx"); //DBX文件
            put("dcd", "text/xml");
            put("dcx", "application/x-dcx"); //传真图片文件（DCX）
            put("der", "application/x-x509-ca-cert");
            put("dgn", "application/x-dgn"); //Microstation的（DGN）
            put("dib", "application/x-dib"); //DIB文件
            put("dll", "application/x-msdownload"); //动态链接库文件（DLL）
            put("doc", "application/msword"); // Microsoft Word文档（DOC）
            put("dot", "application/msword");
            put("drw", "application/x-drw");
            put("dtd", "text/xml");
            put("dwf", "application/x-dwf"); //Autocad数据（DWF）
            // A second put on "dwf" replaces the first, so a lookup of "dwf" returns
            // "Model/vnd.dwf", not "application/x-dwf".
            put("dwf", "Model/vnd.dwf");
            put("dwg", "application/x-dwg");
            put("dxb", "application/x-dxb"); //AutoCAD  
            put("dxf", "application/x-dxf");
            put("edn", "application/vnd.adobe.edn");
            put("emf", "application/x-emf");
            put("eml", "message/rfc822"); //电子邮件（EML）
            put("ent", "text/xml");
            put("eps", "application/postscript");
            // The same replacement happens here: "eps" ends up as "application/x-ps".
            put("eps", "application/x-ps");
            put("epi", "application/x-epi");
            put("etd", "application/x-ebx"); //EBX文件
            put("exe", "application/x-msdownload"); //可执行文件（EXE）
            put("fax", "image/fax");
            put("fdf", "application/vnd.fdf"); //FDF文件
            put("fif", "application/fractals"); //分形图像（FIF）
            put("fo", "text/xml");
            put("frm", "application/x-frm"); //窗体
            put("g4", "application/x-g4");
            put("gbr", "application/x-gbr");
            put("gif", "image/gif"); //GIF文件
            put("gl2", "application/x-gl2");
            put("gp4", "application/x-gp4");
            put("hgl", "application/x-hgl");
            put("hmr", "application/x-hmr");
            put("hpg", "application/x-hpgl"); //惠普GRAPHICS（HPG）
            put("hpl", "application/x-hpl"); //惠普GRAPHICS（HPL）
            put("hqx", "application/mac-binhex40");
            put("hrf", "application/x-hrf");
            put("hta", "application/hta"); //超文本应用程序（HTA）
            put("htc", "text/x-component");
            put("htm", "text/html"); //超文本置标语言（HTM）
            put("html", "text/html"); //超文本置标语言（HTML）
            put("htt", "text/webviewhtml");
            put("htx", "text/html"); //HTX文件
            put("icb", "application/x-icb");
            put("ico", "application/x-ico");
            put("ico", "image/x-icon"); //图标（ICO）
            put("iff", "application/x-iff");
            put("ig4", "application/x-g4");
            put("igs", "application/x-igs"); //IGES文件
            put("iii", "application/x-iphone");
            put("img", "application/x-img");
            put("isp", "application/x-internet-signup");
            put("ins", "application/x-internet-signup");
            put("IVF", "video/x-ivf");
            put("java", "java/*");
            put("jfif", "image/jpeg"); //JPEG文件（JFIF）
            put("jpe", "application/x-jpe");
            // "jpe" is stored twice; this later value, "image/jpeg", is the one kept.
            put("jpe", "image/jpeg"); //JPEG文件（JPE）
            put("jpeg", "image/jpeg"); //JPEG文件（JPEG）
            put("jpg", "application/x-jpg");
            // After this line "jpg" maps to "image/jpeg", so "photo.JPG" in getFileContentType
            // gives "image/jpeg".
            put("jpg", "image/jpeg"); //JPG文件的JPEG压缩（JPG）
            put("js", "application/x-javascript");
            put("jsp", "text/html"); //动态服务器页面（JSP）
            put("la1", "audio/x-liquid-file");
            put("lar", "application/x-laplayer-reg");
            put("latex", "application/x-latex");
            put("lavs", "audio/x-liquid-secure");
            put("lbm", "application/x-lbm");
            put("lmsff", "audio/x-la-lms");
            put("ls", "application/x-javascript"); ///JavaScript的（LS）
            put("ltr", "application/x-ltr");
            put("m1v", "video/x-mpeg"); ///MPEG文件
            put("m2v", "video/x-mpeg"); ///M2V的格式
            put("m3u", "audio/mpegurl"); ///MPEGurl文件
            put("m4e", "video/mpeg4"); ///MPEG-4视频调查（m4e）
            put("mac", "application/x-mac");
            put("man", "application/x-troff-man");
            put("math", "text/xml"); //数学标记语言
            put("mdb", "application/msaccess"); //微软Access数据（MDB）
            put("mdb", "application/x-mdb"); //MDB的数据文件
            put("mfp", "application/x-shockwave-flash");
            put("mht", "message/rfc822");
            put("mhtml", "message/rfc822");
            put("mi", "application/x-mi");
            put("mid", "audio/mid"); ///MIDI文件
            put("midi", "audio/mid"); ///MIDI文件
            put("mil", "application/x-mil");
            put("mml", "text/xml"); //数学标记语言（MML）
            put("mnd", "audio/x-musicnet-download");
            put("mns", "audio/x-musicnet-stream");
            put("mocha", "application/x-javascript");
            put("movie", "video/x-sgi-movie"); //硅谷视频文件（MOVIE）
            put("mp1", "audio/mp1");
            put("mp2", "audio/mp2");
            put("mp2v", "video/mpeg"); ///MPEG2视频文件（mp2v）
            put("mp3", "audio/mp3");
            put("mp4", "video/mpeg4");
            put("mpa", "video/x-mpg"); ///MPEG文件（MPA）
            put("mpd", "application/vnd.ms-project");
            put("mpe", "video/x-mpeg");
            put("mpeg", "video/mpg");
            put("mpg", "video/mpg"); ///mpeg视频文件
            put("mpga", "audio/rn-mpeg");
            put("mpp", "application/vnd.ms-project");
            put("mps", "video/x-mpeg");
            put("mpt", "application/vnd.ms-project");
            put("mpv", "video/mpg"); ///MPEG视频剪辑（MPV）
            put("mpv2", "video/mpeg");
            put("mpw", "application/vnd.ms-project");
            put("mpx", "application/vnd.ms-project");
            put("mtx", "text/xml");
            put("mxp", "application/x-mmxp");
            put("net", "image/pnetvue");
            put("nrf", "application/x-nrf");
            put("nws", "message/rfc822");
            put("odc", "text/x-ms-odc");
            put("out", "application/x-out");
            put("p10", "application/pkcs10");
            put("p12", "application/x-pkcs12");
            put("p7b", "application/x-pkcs7-certificates");
            put("p7c", "application/pkcs7-mime");
            put("p7m", "application/pkcs7-mime");
            put("p7r", "application/x-pkcs7-certreqresp");
            put("p7s", "application/pkcs7-signature");
            put("pc5", "application/x-pc5"); ///PC5文件
            put("pci", "application/x-pci");
            put("pcl", "application/x-pcl");
            put("pcx", "application/x-pcx"); //PCX图（PCX）
            put("pdf", "application/pdf");
            put("pdx", "application/vnd.adobe.pdx");
            put("pfx", "application/x-pkcs12"); //个人信息交换- PKCS12 .pfx
            put("pgl", "application/x-pgl");
            put("pic", "application/x-pic");
            put("pko", "application/vnd.ms-pki.pko");
            put("pl", "application/x-perl");
            put("plg", "text/html"); //HTML文件（plg）
            put("pls", "audio/scpls");
            put("plt", "application/x-plt");
            put("png", "application/x-png");
            // This overrides the earlier "png" entry, so PNG files are reported as "image/png".
            put("png", "image/png");
            put("pot", "application/vnd.ms-powerpoint");
            put("ppa", "application/vnd.ms-powerpoint"); //Microsoft PowerPoint演示（PPA）
            put("ppm", "application/x-ppm");
            put("pps", "application/vnd.ms-powerpoint");
            put("ppt", "application/vnd.ms-powerpoint"); //Microsoft PowerPoint演示（PPT）
            put("ppt", "application/x-ppt");
            put("pr", "application/x-pr");
            put("prf", "application/pics-rules");
            put("prn", "application/x-prn"); //打印文件
            put("prt", "application/x-prt");
            put("ps", "application/postscript"); //PostScript文档，印刷（PS）
            put("ps", "application/x-ps"); //PostScript文档，印刷（PS）
            put("ptn", "application/x-ptn");
            put("pwz", "application/vnd.ms-powerpoint");
            put("r3t", "text/vnd.rn-realtext3d"); //RealText三维项目文档
            put("ra", "audio/vnd.rn-realaudio");
            put("ram", "audio/x-pn-realaudio");
            put("ras", "application/x-ras");
            put("rat", "application/rat-file");
            put("rdf", "text/xml");
            put("rec", "application/vnd.rn-recording");
            put("red", "application/x-red");
            put("rgb", "application/x-rgb"); //SGI图像（RGB）
            put("rjs", "application/vnd.rn-realsystem-rjs");
            put("rjt", "application/vnd.rn-realsystem-rjt");
            put("rlc", "application/x-rlc");
            put("rle", "application/x-rle");
            put("rm", "application/vnd.rn-realmedia"); //RealMedia的
            put("rmf", "application/vnd.adobe.rmf");
            put("rmi", "audio/mid"); ///MIDI文件
            put("rmj", "application/vnd.rn-realsystem-rmj");
            put("rmm", "audio/x-pn-realaudio");
            put("rmp", "application/vnd.rn-rn_music_package");
            put("rms", "application/vnd.rn-realmedia-secure");
            put("rmvb", "application/vnd.rn-realmedia-vbr");
            put("rmx", "application/vnd.rn-realsystem-rmx");
            put("rnx", "application/vnd.rn-realplayer");
            put("rp", "image/vnd.rn-realpix");
            put("rpm", "audio/x-pn-realaudio-plugin");
            put("rsml", "application/vnd.rn-rsml");
            put("rt", "text/vnd.rn-realtext");
            put("rtf", "application/msword");
            put("rtf", "application/x-rtf"); //RTF文件
            put("rv", "video/vnd.rn-realvideo"); ///RealMedia的可变比特率（RV）
            put("sam", "application/x-sam");
            put("sat", "application/x-sat");
            put("sdp", "application/sdp");
            put("sdw", "application/x-sdw");
            put("sis", "application/vnd.symbian.install");
            put("sisx", "application/vnd.symbian.install");
            put("sit", "application/x-stuffit");
            put("slb", "application/x-slb");
            put("sld", "application/x-sld"); //SLD文件
            put("slk", "drawing/x-slk");
            put("smi", "application/smil"); ///同步多媒体集成语言或SMI或字幕文件
            put("smil", "application/smil"); ///同步多媒体集成语言或SMI或字幕文件
            put("smk", "application/x-smk");
            put("snd", "audio/basic");
            put("sol", "text/plain");
            put("sor", "text/plain");
            put("spc", "application/x-pkcs7-certificates");
            put("spl", "application/futuresplash");
            put("spp", "text/xml"); //Scientific Portal Mark-up Language
            put("ssm", "application/streamingmedia");
            put("sst", "application/vnd.ms-pki.certstore");
            put("stl", "application/vnd.ms-pki.stl");
            put("stm", "text/html");
            put("sty", "application/x-sty");
            put("svg", "text/xml"); //可扩展矢量图形（SVG）
            put("swf", "application/x-shockwave-flash"); //FLASH的swf
            put("tdf", "application/x-tdf");
            put("tg4", "application/x-tg4");
            put("tga", "application/x-tga");
            put("tif", "application/x-tif"); //（TIFF）标记图像文件TIFF
            // "tif" is also overridden here and resolves to "image/tiff", the same as "tiff"
            // below.
            put("tif", "image/tiff"); //标记图像文件（TIF）。
            put("tiff", "image/tiff"); //标记图像文件（TIFF）。
            put("tld", "text/xml"); ///标签库说明（TLD）
            put("top", "drawing/x-top");
            put("torrent", "application/x-bittorrent");
            put("tsd", "text/xml");
            put("txt", "text/plain"); //文本文件（TXT）
            put("uin", "application/x-icq");
            put("uls", "text/iuls");
            put("vcf", "text/x-vcard"); //名片（VCF）
            put("vda", "application/x-vda"); //VDA文件
            put("vdx", "application/vnd.visio"); // MSvisioVisio的图纸.vdx
            put("vml", "text/xml"); ///矢量标记语言。
            put("vpg", "application/x-vpeg005");
            put("vsd", "application/vnd.visio"); // Microsoft Office Visio类型的文件
            put("vsd", "application/x-vsd"); // Microsoft Office Visio类型的文件
            put("vss", "application/vnd.visio"); // MS visio模板
            put("vst", "application/vnd.visio");
            put("vst", "application/x-vst");
            put("vsw", "application/vnd.visio"); // MS visio工作区域
            put("vsx", "application/vnd.visio"); // msvisio类型的图纸
            put("vtx", "application/vnd.visio"); // MS visio模板
            put("vxml", "text/xml");

            put("wav", "audio/wav");
            put("wax", "audio/x-ms-wax");
            put("wb1", "application/x-wb1");
            put("wb2", "application/x-wb2");
            put("wb3", "application/x-wb3");
            put("wbmp", "image/vnd.wap.wbmp"); ///无线位图（WBMP）
            put("wiz", "application/msword");
            put("wk3", "application/x-wk3");
            put("wk4", "application/x-wk4");
            put("wkq", "application/x-wkq");
            put("wks", "application/x-wks");
            put("wm", "video/x-ms-wm");
            put("wma", "audio/x-ms-wma");
            put("wmd", "application/x-ms-wmd");
            put("wmf", "application/x-wmf");
            put("wml", "text/vnd.wap.wml");
            put("wmv", "video/x-ms-wmv");
            put("wmx", "video/x-ms-wmx");
            put("wmz", "application/x-ms-wmz");
            put("wp6", "application/x-wp6");
            put("wpd", "application/x-wpd"); //WordPerfect文件（WPD）
            put("wpg", "application/x-wpg");
            put("wpl", "application/vnd.ms-wpl");
            put("wq1", "application/x-wq1");
            put("wr1", "application/x-wr1");
            put("wri", "application/x-wri"); //Microsoft Write程序（WRI）
            put("wrk", "application/x-wrk");
            put("ws", "application/x-ws");
            put("ws2", "application/x-ws");
            put("wsc", "text/scriptlet");
            put("wsdl", "text/xml");
            put("wvx", "video/x-ms-wvx");
            put("x_b", "application/x-x_b");
            put("x_t", "application/x-x_t");
            put("xap", "application/x-silverlight-app"); //银光应用程序的文件。
            put("xdp", "application/vnd.adobe.xdp");
            put("xdr", "text/xml");
            put("xfd", "application/vnd.adobe.xfd");
            put("xfdf", "application/vnd.adobe.xfdf");
            put("xhtml", "text/html"); //可扩展超文本置标语言（xhtml）
            put("xls", "application/vnd.ms-excel"); // Microsoft Excel类型的文件
            put("xls", "application/x-xls"); //Microsoft Excel类型的文件
            put("xlw", "application/x-xlw");
            put("xml", "text/xml");
            put("xpl", "audio/scpls");
            put("xq", "text/xml");
            put("xql", "text/xml");
            put("xquery", "text/xml");
            put("xsd", "text/xml");
            put("xsl", "text/xml");
            put("xslt", "text/xml");
            put("xwd", "application/x-xwd"); //窗口转储图像
            // Its place at the end does not change any result, because no earlier line uses the
            // key "ipa".
            put("ipa", "application/vnd.iphone");
        }
    };
    
    /**
     * 产生一个唯一的临时文件的名字,这个获取文件名的方法，能保持严格的时间顺序
     * 
     * @return
     */
    public static String uniqueTempFileName() {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // is not safe to share between threads. The pattern gives 17 characters, from year down to
        // milliseconds, with no separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = dateFormat.format(new Date());
        // Two calls in the same millisecond share a timestamp, so this counter keeps their names
        // apart.
        int suffix = sequence.incrementAndGet();
        // The result looks like "<17-digit timestamp>_1" on the first call and "<17-digit
        // timestamp>_2" on the next. Within one process, a later call gets a timestamp no earlier
        // and a counter one higher, until the counter wraps.
        return timestamp + "_" + suffix;
    }
    
    /**
     * 产生一个唯一的文件名，并根据类型添加一个后缀，未知类型不加后缀
     * 
     * @param type
     * @return
     */
    public static String getDefaultFileName(String type) {
        // The name starts from uniqueTempFileName, so two default names differ even when they are
        // made at once.
        String fileName = uniqueTempFileName();
        // A null or empty type skips the extension, and the bare unique name is returned.
        if (!TextUtils.isEmpty(type)) {
            // An extension is added only when the name has no dot yet.
            if (fileName.lastIndexOf(EXTENSION_SEPARATOR) == -1) {
                
                // Stays empty for a type that matches no branch, so for example "application/zip"
                // gives a name with no extension.
                String extensionName = "";
                // The prefix tests run first. Any image type, such as "image/jpeg", still gets
                // ".png", because the extension comes from the group, not from the exact subtype.
                if (type.toLowerCase().startsWith(IMAGE)) {
                    
                    extensionName = ".png";
                } else if (type.toLowerCase().startsWith(VIDEO)) {
                    
                    extensionName = ".mp4";
                } else if (type.toLowerCase().startsWith(AUDIO)) {
                    
                    // Any audio type, whatever its subtype, is given ".amr".
                    extensionName = ".amr";
                } else if (type.equalsIgnoreCase(TYPE_TXT)) {
                    
                    extensionName = ".txt";
                } else if (type.equalsIgnoreCase(TYPE_DOC)) {
                    
                    extensionName = ".doc";
                } else if (type.equalsIgnoreCase(TYPE_DOCX)) {
                    
                    extensionName = ".docx";
                } else if (type.equalsIgnoreCase(TYPE_XLS)) {
                    
                    extensionName = ".xls";
                } else if (type.equalsIgnoreCase(TYPE_XLSX)) {
                    
                    extensionName = ".xlsx";
                } else if (type.equalsIgnoreCase(TYPE_CSV)) {
                    
                    extensionName = ".csv";
                } else if (type.equalsIgnoreCase(TYPE_PDF)) {
                    
                    extensionName = ".pdf";
                }
                // Adding the empty string leaves the name unchanged when no branch matched.
                fileName = fileName + extensionName;
            }
        }
        
        return fileName;
    }
    
    /**
     * 获取文件名
     * 
     * @param file
     * @return
     */
    public static String getFileName(File file) {
        // Stays null for a directory, so callers must handle null. A path that does not exist is
        // treated as a file, because java.io.File.isDirectory returns false for it.
        String fileName = null;
        if (!file.isDirectory()) {
            String path = file.getPath();
            int extenSep = path.lastIndexOf(EXTENSION_SEPARATOR);
            int pathSep = path.lastIndexOf(PATH_SEPARATOR);
            // With no dot after the last slash (as in "abc" or "a.b/c") the whole name is kept.
            // For "/sdcard/x/abc.txt" the result is "abc". A directory gives null.
            fileName = path.substring(pathSep + 1, extenSep > pathSep ? extenSep : path.length());
        }
        return fileName;
    }
    
    /**
     * Unlike the File overload, this keeps the extension, does not touch the file system and
     * treats every input as a file path. "/sdcard/x/abc.txt" gives "abc.txt".
     */
    public static String getFileName(String filePath) {
        String fileName = null;
        if (!TextUtils.isEmpty(filePath)) {
            // With no slash, pathSep is -1 and substring starts at 0, so "abc.txt" comes back
            // whole. A path ending in "/" gives "".
            int pathSep = filePath.lastIndexOf(PATH_SEPARATOR);
            // Null or empty input skips this and returns null.
            fileName = filePath.substring(pathSep + 1, filePath.length());
        }
        return fileName;
    }
    
    /**
     * 去除文件的扩展名和所在目录，目录则返回其完整路径
     * 
     * @param file
     * @return
     */
    public static String getFilePath(File file) {
        // The path is read first so that a directory can return it untouched.
        String path = file.getPath();
        if (!file.isDirectory()) {
            int extenSep = path.lastIndexOf(EXTENSION_SEPARATOR);
            int pathSep = path.lastIndexOf(PATH_SEPARATOR);
            // For a file this cuts the path down to the bare name without directory or extension,
            // so "/sdcard/x/abc.txt" becomes "abc". With no dot after the last slash the whole name
            // is kept. A directory keeps its whole path.
            path = path.substring(pathSep + 1, extenSep > pathSep ? extenSep : path.length());
        }
        return path;
    }
    
    /**
     * 根据文件返回一个扩展名，不包括扩展分隔符<br>
     * 如：abc.txt返回"txt"
     * 
     * @param file
     * @return
     */
    public static String getFileExtension(File file) {
        // The extension comes back exactly as written, so its case is not changed.
        // getFileContentType lowercases it before lookup.
        String fileExt = null;
        if (!file.isDirectory()) {
            String path = file.getPath();
            // Comparing the dot with the last slash keeps a dot in a folder name from being taken
            // as an extension.
            int extenSep = path.lastIndexOf(EXTENSION_SEPARATOR);
            // With no dot after the last slash, as in "/sdcard/abc" or "/a.b/c", there is no
            // extension and "" comes back. A trailing dot gives "". A directory gives null.
            fileExt = extenSep > path.lastIndexOf(PATH_SEPARATOR) ? path.substring(extenSep + 1) : "";
        }
        return fileExt;
    }
    
    /**
     * 创建一个目录,并且同时创建目录上的父节点
     * 
     * @param folderPath
     * @throws Exception
     */
    public static void createFolder(File folderPath) throws Exception {
        // Recursion stops at a null parent, the top of the path, or at the first folder that
        // already exists. Only missing levels are created.
        if (null != folderPath && !folderPath.exists()) {
            // 创建上一个父目录
            createFolder(folderPath.getParentFile());
            try {
                // The boolean result of mkdir is not checked, so a folder that could not be made
                // produces no error here.
                folderPath.mkdir();
            } catch (SecurityException se) {
                // A SecurityException from the file system is passed on as a checked Exception,
                // with the original message added.
                throw new Exception("Please grant the user creating folder permit:" + se.getMessage());
            } catch (Throwable e) {}
        }
    }
    
    /**
     * 取文件扩展名，不包括扩展分隔符<br>
     * 
     * @param filePath
     * @return
     */
    public static String getFileExtension(String filePath) {
        // An empty string is the fallback, so a path with no usable extension gives "", never
        // null.
        return getFileExtension(filePath, "");
    }
    
    /**
     * 取文件扩展名，不包括扩展分隔符<br>
     * 文件路径为null，或者文件路径中没有扩展分时<br>
     * 使用默认扩展名（没有扩展分隔符）
     * 
     * @param filePath
     * @param default_extension
     * @return
     */
    public static String getFileExtension(String filePath, String default_extension) {
        // A null or empty path returns the default as it is.
        if (filePath != null && filePath.length() > 0) {
            // Only the last dot counts, so "a.tar.gz" gives "gz". Slashes are not checked, so
            // "/a.b/c" gives "b/c".
            int i = filePath.lastIndexOf(EXTENSION_SEPARATOR);
            // The second test excludes a trailing dot: "abc." has its dot at length-1 and so gives
            // the default rather than "".
            if ((i > -1) && (i < (filePath.length() - 1))) {
                default_extension = filePath.substring(i + 1);
            }
        }
        return default_extension;
    }
    
    /**
     * 去除文件的扩展名
     * 
     * @param fileName
     * @return
     */
    public static String trimFileExtension(String fileName) {
        // Null comes back as null and "" as "".
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf(EXTENSION_SEPARATOR);
            // A found index is always below the length, so in practice any dot leads to trimming
            // at the last one: "abc.tar.gz" gives "abc.tar", ".bashrc" gives "", and a name
            // without a dot is returned unchanged.
            if ((i > -1) && (i < (fileName.length()))) {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }
    
    /**
     * 根据文件扩展名获取文件的MIME
     * 
     * @param filePath
     * @return
     */
    public static String getFileContentType(String filePath) {
        // The generic binary type is returned when the path has no extension or its extension is
        // not in TYPE_MAP.
        String type = "application/octet-stream";
        // The String overload is used, so the text after the last dot counts even if it contains a
        // slash, and a trailing dot counts as no extension.
        String fileExt = getFileExtension(filePath);
        // Lookup uses the lowercased extension, so "DOC" and "doc" both give "application/msword".
        if (!TextUtils.isEmpty(fileExt) && TYPE_MAP.containsKey(fileExt.toLowerCase())) {
            type = TYPE_MAP.get(fileExt.toLowerCase());
        }
        return type;
    }
    
    /**
     * 获取APP文件夹下指定子文件夹的路径，不存在则创建
     * 
     * @param mContext
     * @param forlderName
     * @return
     */
    public static String makeFilePath(Context mContext, String forlderName) {
        // The subfolder is placed directly under the storage folder chosen by getFileDir. The
        // folder name may itself contain slashes for deeper levels.
        File folder = new File(getFileDir(mContext), forlderName);
        if (!folder.exists()) {
            // mkdirs also creates any missing parents. Its result is not checked, and the path is
            // returned either way.
            folder.mkdirs();
        }
        return folder.getPath();
    }
    
    /**
     * 获取APP文件夹
     * 
     * @param mContext
     * @return
     */
    public static File getFileDir(Context mContext) {
        File fileDir;
        // External storage is chosen only when its state is exactly MEDIA_MOUNTED. Read-only or
        // removed storage falls through to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 优先保存到SD卡中
            // Passing null asks for the top of this app's own folder on external storage, not a
            // typed subfolder such as pictures.
            fileDir = mContext.getExternalFilesDir(null);
        } else { // 如果SD卡不存在或无法使用，则保存到内部存储
            // This is the app's private folder on internal storage.
            fileDir = mContext.getFilesDir();
        }
        return fileDir;
    }
}
