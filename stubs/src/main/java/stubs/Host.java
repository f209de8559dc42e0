package stubs;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.bamboo.jira.jiraissues.JiraRemoteIssueManager;
import com.atlassian.bamboo.project.ProjectManager;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;

/**
 * Stand-in for the Bamboo or Confluence host: wires the plug-in on the classpath with Spring,
 * hands it the stand-in services and serves its REST resources at the path that its
 * atlassian-plugin.xml declares.
 *
 * Arguments: the port, then application links as TYPE=RPCURL and Bamboo project keys.
 */
public class Host
{
    public static HttpServer start(final String... args) throws Exception
    {
        final List<ApplicationLink> applicationLinks = new ArrayList<>();
        final List<String> projectKeys = new ArrayList<>();
        for (int i = 1; i < args.length; i++)
        {
            final String[] typeAndRpcUrl = args[i].split("=", 2);
            if (typeAndRpcUrl.length == 2)
            {
                applicationLinks.add(new ApplicationLink(typeAndRpcUrl[0], URI.create(typeAndRpcUrl[1])));
            }
            else
            {
                projectKeys.add(args[i]);
            }
        }

        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(ApplicationLinkService.class, applicationLinks);
        context.registerBean(ProjectManager.class, projectKeys);
        context.registerBean(JiraRemoteIssueManager.class);
        final ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.scan("com.lantetix.issuepreview");
        context.refresh();

        final DefaultResourceConfig resourceConfig = new DefaultResourceConfig();
        resourceConfig.getSingletons().addAll(context.getBeansWithAnnotation(Path.class).values());
        resourceConfig.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        // Only the first rest element is read, whereas the host registers every REST module that
        // atlassian-plugin.xml declares.
        final Element rest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Host.class.getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("rest").item(0);
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        // Resources are served only under /latest, whereas the host's REST module also serves them
        // under the version that the rest element declares.
        server.createContext("/rest" + rest.getAttribute("path") + "/latest", ContainerFactory.createContainer(HttpHandler.class, resourceConfig));
        server.start();
        return server;
    }

    public static void main(final String[] args) throws Exception
    {
        System.out.println("Serving at " + start(args).getAddress());
    }
}
