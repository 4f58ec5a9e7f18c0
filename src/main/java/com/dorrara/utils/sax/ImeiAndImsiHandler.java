/*
 * Parses an XML stream with SAX into a list of IMEI/IMSI pairs, one pair per Function element.
 * startDocument makes a new list, startElement records the current element name and opens a fresh
 * entity when a Function starts, characters copies text into that entity while the current element
 * is IMEI or IMSI, and endElement adds the entity to the list when its Function closes. The list
 * is read through getEntityList once parsing has finished.
 */
package com.dorrara.utils.sax;

import com.dorrara.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ImeiImsiEntity per Function element; read the result through
 * getEntityList after parsing ends.
 */
public class ImeiAndImsiHandler extends DefaultHandler {
    /**
     * Null until startDocument runs, so getEntityList returns null if it is called before a parse.
     */
    private List<ImeiImsiEntity> entityList;
    private ImeiImsiEntity entity;
    private String tag;//存放当前子节点名称

    @Override
    public void startDocument() throws SAXException {
        // 实例化集合对象
        entityList = new ArrayList<ImeiImsiEntity>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        //解析到节点
        CommonUtil.log("startElement qName==" + qName);


        if (qName != null) {
            tag = qName;
        }

        // 判断当前节点名称是否为Function
        if (qName != null && qName.equals("Function")) {
            // A new object per Function keeps list entries distinct; IMEI and IMSI elements must
            // sit inside a Function, because entity is null until the first one opens.
            entity = new ImeiImsiEntity();
        }
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        //解析节点内的内容
        String text = new String(ch, start, length);
        CommonUtil.log("qName s==" + text);

        // Each call replaces the stored value rather than appending to it.
        if (tag != null && tag.equals("IMEI")) {
            entity.setIMEI(text);
        } else if (tag != null && tag.equals("IMSI")) {
            entity.setIMSI(text);
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        //收尾解析到节点
        CommonUtil.log("endElement qName==" + qName);

        if (qName.equals("Function")) {
            entityList.add(entity);
        }

        // Clearing the tag keeps whitespace between closing and opening tags from being written
        // into IMEI or IMSI.
        tag = null;
    }

    @Override
    public void endDocument() throws SAXException {
        CommonUtil.log("接收文件结尾的通知。 ");
    }

    public List<ImeiImsiEntity> getEntityList() {
        return entityList;
    }

}
