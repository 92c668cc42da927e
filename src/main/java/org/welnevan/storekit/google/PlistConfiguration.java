/*
 * Reads an XML property list into this configuration's node tree by driving the parent class's
 * nested SAX handler through reflection. The constructor finds the handler's constructor, its
 * getResultBuilder method and the node builder's createNode method. The read method creates a
 * handler bound to this instance and parses the input with it. It then builds the root node from
 * the handler's result builder and merges it into the node model. External entities resolve to a
 * plist DTD loaded from the class path.
 */
package org.welnevan.storekit.google;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.plist.XMLPropertyListConfiguration;
import org.apache.commons.configuration2.tree.ImmutableNode;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PlistConfiguration extends XMLPropertyListConfiguration {

    /**
     * Takes the enclosing configuration as its only argument, so every handler is bound to one
     * configuration instance.
     */
    private Constructor handlerConstructor;
    /**
     * Returns the handler's node builder, which is the target that createNodeMethod is invoked on
     * in read.
     */
    private Method resultBuilderMethod;
    /**
     * Produces the ImmutableNode root that read merges into the model after parsing.
     */
    private Method createNodeMethod;
    // Looks up the nested handler and node builder classes of XMLPropertyListConfiguration by reflection.
    PlistConfiguration(){
        Class[] classes = XMLPropertyListConfiguration.class.getDeclaredClasses();
        for (int i = 0; i < classes.length; i++) {
            // Names are matched by substring, so binary names of the form Outer$Inner still match.
            if(classes[i].getName().contains("XMLPropertyListHandler")){
                try {
                    handlerConstructor = classes[i].getDeclaredConstructor(XMLPropertyListConfiguration.class);
                    resultBuilderMethod = classes[i].getMethod("getResultBuilder");
                    resultBuilderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } else if(classes[i].getName().contains("PListNodeBuilder")){
                try {
                    createNodeMethod = classes[i].getMethod("createNode");
                    createNodeMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Object createHandler() throws ConfigurationException {
        try {
            handlerConstructor.setAccessible(true);
            return handlerConstructor.newInstance(this);
        } catch (InvocationTargetException | IllegalAccessException
                | InstantiationException e) {
            throw new ConfigurationException(String.format("Unable to construct instance of class %s", "XMLPropertyListHandler"), e);
        }
    }

    // Resolves every external entity to the bundled plist DTD.
    private InputSource loadDtd(final String publicId, final String systemId){
        // Both identifiers are ignored, so any entity reference gets a fresh stream of the same
        // DTD.
        return new InputSource(getClass().getClassLoader().getResourceAsStream("PropertyList-1.0.dtd"));
    }

    @Override
    public void read(Reader in) throws ConfigurationException {
        EntityResolver resolver = (publicId, systemId) -> loadDtd(publicId, systemId);
        Object handler = createHandler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Only external general entities are disabled; the DTD reference still reaches the
            // resolver set below.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXParser pp = factory.newSAXParser();
            pp.getXMLReader().setEntityResolver(resolver);
            // The handler collects the parsed plist into its result builder as the SAX events
            // arrive.
            pp.getXMLReader().setContentHandler((ContentHandler) handler);
            pp.getXMLReader().parse(new InputSource(in));
            // The nulls leave the root name and node references unset, and this configuration is
            // passed as the last argument.
            getNodeModel().mergeRoot((ImmutableNode) createNodeMethod.invoke(resultBuilderMethod.invoke(handler)), null,null,null,this);
        } catch (Exception e) {
            // Wrap parser and reflection failures in a ConfigurationException.
            throw new ConfigurationException("Unable to parse the configuration file", e);
        }
    }
}
