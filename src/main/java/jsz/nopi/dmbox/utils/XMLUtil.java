/*
 * Keeps named lists of title/url pairs in XML files under the app's internal files directory, one
 * file per name at files/<name>.xml, plus a separate settings document. Each list file has a root
 * element named after the file and one item element per entry, with title and url children. Every
 * read or change parses the whole file with SAXBuilder and edits the tree in memory; changes then
 * rewrite the whole file. createXMLFile must therefore run before the add, delete or read methods
 * for a name. The last two methods read and save SettingOption.xml as a raw Document, which the
 * caller edits between them.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jsz.nopi.dmbox.bean.Source;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XMLUtil {
    /**
     * 删除xml文件
     */
    public static boolean deleteXML(Context context, String name) {
        // Returns false when the file is absent or cannot be removed.
        File file = new File(context.getFilesDir() + File.separator + name + ".xml");
        return file.delete();
    }

    /**
     * 判断xml是否存在
     */
    public static boolean isXMLExist(Context context, String name) {
        File file = new File(context.getFilesDir() + File.separator + name + ".xml");
        return file.exists();
    }

    /**
     * 创建xml
     */
    public static boolean createXMLFile(Context context, String name) {
        try {
            //第1步:创建xml基本格式的文件内容和结构（根节点名为name）
            Element root = new Element(name);//创建“根节点”
            Document doc = new Document(root);//将“根节点”赋到doc中
            //第2步:构建xml的格式
            XMLOutputter out = new XMLOutputter();
            //第3步:构建xml文件写入流
            FileWriter writer = new FileWriter(context.getFilesDir() + File.separator + name + ".xml");
            //第4步:利用out的output方法来讲doc这个对象输出到流中，产生xml文件
            out.output(doc, writer);
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * xml新增数据
     */
    public static boolean addXMLElement(Context context, List<Source.RECORDSBean> list, String name){
        try{
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            // Throws, so the method returns false, if the file was never created or is not
            // well-formed XML.
            Document doc = saxBuilder.build(new File(context.getFilesDir() + File.separator + name + ".xml"));
            //第2步:获取根节点
            Element root = doc.getRootElement();

            Element item;
            // Appends in list order after the existing items with no duplicate check; an empty
            // list rewrites the file unchanged.
            for(int i=0;i<list.size();i++) {
                //创建item节点
                item = new Element("item");//创建item子节点
                item.addContent(new Element("title").addContent(list.get(i).getMname()));
                item.addContent(new Element("url").addContent(list.get(i).getMurl()));
                root.addContent(item);
            }
            //第3步:构建xml的格式
            XMLOutputter xmlout = new XMLOutputter();
            //第4步:构建xml文件写入流
            FileWriter writer = new FileWriter(context.getFilesDir() + File.separator + name + ".xml");
            //第5步:利用xmlout的output方法来讲doc这个对象输出到流中，产生xml文件
            xmlout.output(doc, writer);
            writer.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * xml新增数据
     */
    public static boolean addXMLElement(Context context, String mname, String murl, String name){
        try{
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(new File(context.getFilesDir() + File.separator + name + ".xml"));
            //第2步:获取根节点
            Element root = doc.getRootElement();
            //创建item节点
            Element item = new Element("item");//创建item子节点
            item.addContent(new Element("title").addContent(mname));
            item.addContent(new Element("url").addContent(murl));
            // Added as the last child of the root; an identical title/url pair already present is
            // kept, so the same entry can appear twice.
            root.addContent(item);
            //第3步:构建xml的格式
            XMLOutputter xmlout = new XMLOutputter();
            //第4步:构建xml文件写入流
            FileWriter writer = new FileWriter(context.getFilesDir() + File.separator + name + ".xml");
            //第5步:利用xmlout的output方法来讲doc这个对象输出到流中，产生xml文件
            xmlout.output(doc, writer);
            writer.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除xml数据
     */
    public static boolean deleteXMLElement(Context context, String mname, String murl, String name){
        try{
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(new File(context.getFilesDir() + File.separator + name + ".xml"));
            //第2步:获取根节点
            Element root = doc.getRootElement();

            Element item;
            // getChildren gives a live list whose size is re-read on every pass. For example, with
            // items A, A, B and A to delete, i=0 removes the first A, i-- brings the loop back to
            // 0 for the second A, removes it, and then B is checked.
            for(int i=0;i<root.getChildren("item").size();i++) {
                item = (Element) root.getChildren("item").get(i);
                // An item missing its title or url child yields null here, which never equals the
                // given strings, so such items are kept.
                if (mname.equals(item.getChildText("title")) && murl.equals(item.getChildText("url"))){
                    root.removeContent(item);
                    // 删除后后续节点前移，需重新检查当前位置
                    i--;
                }
            }
            //第3步:构建xml的格式
            XMLOutputter xmlout = new XMLOutputter();
            //第4步:构建xml文件写入流
            FileWriter writer = new FileWriter(context.getFilesDir() + File.separator + name + ".xml");
            //第5步:利用xmlout的output方法来讲doc这个对象输出到流中，产生xml文件
            xmlout.output(doc, writer);
            // The file is rewritten whether or not any item matched, so true means the write
            // succeeded, not that an item was removed.
            writer.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取xml数据----List<Source.RECORDSBean>
     */
    public static List<Source.RECORDSBean> getXMLContentList(Context context, String name) {
        // A missing or unparsable file returns null, while a file with no items returns this empty
        // list, so callers can tell the two apart.
        List<Source.RECORDSBean> list = new ArrayList<Source.RECORDSBean>();
        try {
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(new File(context.getFilesDir() + File.separator + name + ".xml"));
            //第2步:获取根节点
            Element root = doc.getRootElement();

            Element item;
            for(int i=0;i<root.getChildren("item").size();i++) {
                item = (Element)root.getChildren("item").get(i);
                // An item without a title or url child gives a bean that holds null for that
                // field.
                list.add(new Source.RECORDSBean(item.getChildText("title"),item.getChildText("url")));
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取查找关键字xml数据----List<Source.RECORDSBean>
     */
    public static List<Source.RECORDSBean> searchXMLContentList(Context context, String keyword, String name) {
        List<Source.RECORDSBean> list = new ArrayList<Source.RECORDSBean>();
        try {
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(new File(context.getFilesDir() + File.separator + name + ".xml"));
            //第2步:获取根节点
            Element root = doc.getRootElement();

            Element item;
            for(int i=0;i<root.getChildren("item").size();i++) {
                item = (Element)root.getChildren("item").get(i);
                // Matching is a case-sensitive substring test on the title, so an empty keyword
                // matches every item. An item with no title child makes contains throw, and the
                // whole search then returns null.
                if (item.getChildText("title").contains(keyword)) {
                    list.add(new Source.RECORDSBean(item.getChildText("title"),item.getChildText("url")));
                }
            }

            return list;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取SettingOption.xml，返回其Document
     */
    public static Document getXMLContentList(Context context) {
        // Reads the fixed settings file rather than a named list; it returns null if the file is
        // missing or malformed, so callers must check before editing.
        try {
            //第1步:读取xml文件
            SAXBuilder saxBuilder = new SAXBuilder();
            return saxBuilder.build(new File(context.getFilesDir() + File.separator + "SettingOption.xml"));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites SettingOption.xml with the given document; failures are only logged, so the
     * caller cannot tell whether the save happened.
     */
    public static void saveXML(Context context, Document doc) {
        try {
            XMLOutputter xmlout = new XMLOutputter();
            FileWriter writer = new FileWriter(context.getFilesDir() + File.separator + "SettingOption.xml");
            xmlout.output(doc, writer);
            writer.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
