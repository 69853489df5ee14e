// Stand-in for the platform (not the real implementation): reads module settings and project configuration files.
package com.bradato.app;

import com.bradato.admin.api.model.config.StageType;
import com.bradato.app.config.Component;
import com.bradato.app.config.Configuration;
import com.bradato.app.config.ConfigurationReference;
import com.bradato.app.config.Workflow;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.property.ContainerProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads one settings file (module settings and project configuration share the format) into the
 * configuration. Children of the root element:
 * <ul>
 * <li>{@code <feature element="e" model="ModelClass" modifier="ModifierClass"/>}: elements named e are
 *     features, unmarshalled with JAXB into ModelClass and applied by ModifierClass;</li>
 * <li>{@code <bean name class>} with {@code <property name value|ref/>} children: a bean of the application context;</li>
 * <li>{@code <map name>} with {@code <entry key value/>} children: a Map bean;</li>
 * <li>{@code <component name class>} with {@code <property name value|ref/>} children: a component template;</li>
 * <li>{@code <workflow name type="ingest|query|response">} with {@code <stage component="c"/>} or
 *     {@code <stage workflow="w"/>} children, in order;</li>
 * <li>any element registered as a feature: a feature, e.g. {@code <index>}, {@code <contentSecurity>}.</li>
 * </ul>
 */
class SettingsReader {

    /** A feature element's JAXB model class and modifier class. */
    static final class FeatureType {
        final Class<?> model;
        final Class<?> modifier;

        FeatureType(Class<?> model, Class<?> modifier) {
            this.model = model;
            this.modifier = modifier;
        }
    }

    private final Configuration cfg;
    private final Map<String, FeatureType> featureTypes = new LinkedHashMap<>();
    private final List<SystemFeature> features;

    SettingsReader(Configuration cfg, List<SystemFeature> features) {
        this.cfg = cfg;
        this.features = features;
    }

    void addFeatureType(String element, Class<?> model, Class<?> modifier) {
        featureTypes.put(element, new FeatureType(model, modifier));
    }

    FeatureType getFeatureType(Class<?> model) {
        for (FeatureType type : featureTypes.values()) {
            if (type.model == model) {
                return type;
            }
        }
        return null;
    }

    void read(InputStream in, String source) throws BradatoException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in, source).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, e, "Cannot read settings %s", source);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                readElement((Element) n, source);
            }
        }
    }

    private void readElement(Element e, String source) throws BradatoException {
        String tag = e.getLocalName();
        switch (tag) {
            case "feature":
                addFeatureType(required(e, "element"), classFor(required(e, "model")), classFor(required(e, "modifier")));
                break;
            case "bean":
                readBean(e);
                break;
            case "map":
                Map<String, String> map = new LinkedHashMap<>();
                for (Element entry : children(e, "entry")) {
                    map.put(required(entry, "key"), entry.getAttribute("value"));
                }
                cfg.getApplicationContext().getBeanFactory().registerSingleton(required(e, "name"), map);
                break;
            case "component":
                Component component = cfg.addTemplate(required(e, "name"), classFor(required(e, "class")));
                for (Element p : children(e, "property")) {
                    if (p.hasAttribute("ref")) {
                        component.addProperty(new ContainerProperty(required(p, "name"), p.getAttribute("ref")));
                    } else {
                        component.setValue(required(p, "name"), p.getAttribute("value"));
                    }
                }
                break;
            case "workflow":
                readWorkflow(e);
                break;
            default:
                FeatureType type = featureTypes.get(tag);
                if (type == null) {
                    throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Unknown element <%s> in %s", tag, source);
                }
                try {
                    Object feature = JAXBContext.newInstance(type.model).createUnmarshaller()
                            .unmarshal(e, type.model).getValue();
                    features.add((SystemFeature) feature);
                } catch (JAXBException | ClassCastException ex) {
                    throw new BradatoException(ConfigurationError.GENERAL_ERROR, ex, "Cannot read feature <%s> in %s", tag, source);
                }
        }
    }

    private void readBean(Element e) throws BradatoException {
        GenericBeanDefinition bean = new GenericBeanDefinition();
        bean.setBeanClass(classFor(required(e, "class")));
        for (Element p : children(e, "property")) {
            Object value = p.hasAttribute("ref") ? new RuntimeBeanReference(p.getAttribute("ref")) : p.getAttribute("value");
            bean.getPropertyValues().add(required(p, "name"), value);
        }
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory) cfg.getApplicationContext().getBeanFactory();
        factory.registerBeanDefinition(required(e, "name"), bean);
    }

    private void readWorkflow(Element e) throws BradatoException {
        String type = required(e, "type");
        StageType componentStage;
        switch (type) {
            case "ingest":
                componentStage = StageType.DOCUMENT_TRANSFORMER;
                break;
            case "query":
                componentStage = StageType.QUERY_TRANSFORMER;
                break;
            case "response":
                componentStage = StageType.RESPONSE_TRANSFORMER;
                break;
            default:
                throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Unknown workflow type %s", type);
        }
        Workflow workflow = cfg.addWorkflow(required(e, "name"));
        for (Element stage : children(e, "stage")) {
            if (stage.hasAttribute("workflow")) {
                workflow.getStages().add(new ConfigurationReference(stage.getAttribute("workflow"), StageType.WORKFLOW));
            } else {
                workflow.getStages().add(new ConfigurationReference(required(stage, "component"), componentStage));
            }
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String required(Element e, String attribute) throws BradatoException {
        if (!e.hasAttribute(attribute)) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "<%s> needs the attribute %s", e.getLocalName(), attribute);
        }
        return e.getAttribute(attribute);
    }

    static Class<?> classFor(String name) throws BradatoException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new BradatoException(ConfigurationError.CLASS_NOT_FOUND, e, "Class %s not found", name);
        }
    }
}
