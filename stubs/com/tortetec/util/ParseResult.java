// Stand-in for the Wi-Fi camera kit's parsed XML reply: status, value, string, cmd/status map, file list, menus.
package com.tortetec.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ParseResult {

    public static class FileItem {
        public String NAME;
        public String FPATH;
        public String SIZE;
        public String TIME;
        public String ATTR;

        @Override
        public String toString() {
            return FPATH + " (" + SIZE + " bytes, " + TIME + ")";
        }
    }

    private String status = "-1";
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, String> statusMap = new LinkedHashMap<>();
    private List<FileItem> fileItemList;
    private final ArrayList<String> recIndexList = new ArrayList<>();
    private final ArrayList<String> recInfoList = new ArrayList<>();
    private final Map<String, List<String[]>> menus = new LinkedHashMap<>();

    public ParseResult() {
    }

    public ParseResult(String xml) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            return;
        }
        String lastCmd = null;
        for (Element child : children(root)) {
            String name = child.getTagName();
            String text = child.getTextContent().trim();
            if (isLeaf(child) && !fields.containsKey(name)) {
                fields.put(name, text);
            }
            if (name.equals("Cmd")) {
                lastCmd = text;
            } else if (name.equals("Status") && lastCmd != null) {
                statusMap.put(lastCmd, text);
                lastCmd = null;
            }
        }
        if (fields.containsKey("Status")) {
            status = fields.get("Status");
        }
        if (root.getTagName().equals("LIST")) {
            fileItemList = new ArrayList<>();
            NodeList files = root.getElementsByTagName("File");
            for (int i = 0; i < files.getLength(); i++) {
                Element file = (Element) files.item(i);
                FileItem item = new FileItem();
                item.NAME = childText(file, "NAME");
                item.FPATH = childText(file, "FPATH");
                item.SIZE = childText(file, "SIZE");
                item.TIME = childText(file, "TIME");
                item.ATTR = childText(file, "ATTR");
                fileItemList.add(item);
            }
        }
        NodeList items = root.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String cmd = childText(item, "Cmd");
            if (cmd == null) {
                if (childText(item, "Index") != null) {
                    recIndexList.add(childText(item, "Index"));
                    recInfoList.add(childText(item, "Name"));
                }
                continue;
            }
            List<String[]> options = new ArrayList<>();
            NodeList optionNodes = item.getElementsByTagName("Option");
            for (int j = 0; j < optionNodes.getLength(); j++) {
                Element option = (Element) optionNodes.item(j);
                options.add(new String[]{childText(option, "Index"), childText(option, "Id")});
            }
            menus.put(cmd, options);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static boolean isLeaf(Element e) {
        return children(e).isEmpty();
    }

    private static String childText(Element parent, String tag) {
        for (Element child : children(parent)) {
            if (child.getTagName().equals(tag)) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOk() {
        try {
            return Integer.parseInt(status) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getValue() {
        return fields.get("Value");
    }

    public String getString() {
        return fields.get("String");
    }

    public String getField(String name) {
        return fields.get(name);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public ArrayList<String> getRecIndexList() {
        return recIndexList;
    }

    public ArrayList<String> getRecInfoList() {
        return recInfoList;
    }

    List<String[]> getMenuOptions(String cmd) {
        List<String[]> options = menus.get(cmd);
        return options != null ? options : new ArrayList<String[]>();
    }

    @Override
    public String toString() {
        return "ParseResult{status=" + status + ", fields=" + fields
                + ", files=" + (fileItemList == null ? "none" : String.valueOf(fileItemList.size())) + "}";
    }
}
