/*
 * Builds a class loader over the project's own artifact and its resolved dependencies, loads the
 * class named by className through it, then walks scanDir for compiled classes. Each concrete
 * class found there that is assignable to that class is written by name, one per line, into a file
 * in outputDirectory named after className. The walker reads the loader and the service class from
 * shared fields, so both must be set before walkIt runs.
 */
package org.jalbeno;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * @goal install
 * @phase install
 * @requiresDependencyResolution compile
 */
public class MavenServicePluginMojo extends AbstractMojo
{
    /**
    * @parameter expression="${maven.servicesplugin.scanDir}"
    * @required
    */
    private String scanDir;
    
    /**
     * @parameter expression="${maven.servicesplugin.className}"
     * @required
     */
    private String className;
    
    /**
     * @parameter expression="${maven.servicesplugin.outputDirectory}"
     * @required
     */
    private String outputDirectory;
    
    /**
     * Shared with the inner walker; it stays null until setupClassLoader runs.
     */
    private MyURLClassLoader loader;
    /**
     * Set in execute before the walk; handleFile tests each found class against it.
     */
    private Class serviceClass;
    
    /**
    * @parameter expression="${project}"
    * @required
    * @readonly
    */
   private MavenProject mavenProject;
    
   /**
    * The project's own artifact comes first, then each resolved dependency, all as canonical
    * paths, so the list has one more entry than getArtifacts returns.
    */
   private List<String> makeClassPathEntries() throws Exception {
       List<String> classPathEntries = new ArrayList<String>();
        classPathEntries.add(this.mavenProject.getArtifact().getFile().getCanonicalPath());
        for ( Artifact artifact : this.mavenProject.getArtifacts() ) {
            classPathEntries.add(artifact.getFile().getCanonicalPath());
        }
        return classPathEntries;
   }
   
   private void setupClassLoader() throws Exception {
       
       List<String> classPathEntries = makeClassPathEntries();
       List<URL> urls = new ArrayList<URL>();
       // List order is kept, so among these URLs the project artifact is searched before the
       // dependencies.
       for (String classPathEntry : classPathEntries) {
           urls.add(new File(classPathEntry).toURL());
       }
       
       URL [] urlsArr = new URL[urls.size()];
       for (int i=0; i<urls.size(); i++) {
           urlsArr[i] = urls.get(i);
       }       
       loader = new MyURLClassLoader(urlsArr);
   }

    public void execute() throws MojoExecutionException
    {
        
        if (className == null) {
            throw new RuntimeException("className not set");
        }        
        if (outputDirectory == null) {
            throw new RuntimeException("outputDirectory not set");
        }
        
        try {
            setupClassLoader();
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
        
        try {
            // The service type must be reachable through the new loader or its parent, otherwise
            // the run stops with a RuntimeException.
            serviceClass = loader.loadClass(className);
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
        
        // search for drivers in scanDir and write file
        
        ServiceDirWalker dirWalk = new ServiceDirWalker(new ClassFileFilter(),-1);
        // handleFile fills this with Class objects in walk order, and that order becomes the line
        // order of the output file.
        Collection drivers = new ArrayList();
        dirWalk.walkIt(new File(scanDir), drivers);
        
        try {
            new File(outputDirectory).mkdirs();
            
            // The name is the dotted class name itself, e.g. directory out and class a.B give the
            // file out/a.B.
            File outfile = new File(outputDirectory + File.separator + className);
            
            // FileWriter truncates an existing file, so each run replaces the earlier listing.
            BufferedWriter output = new BufferedWriter(new FileWriter(outfile));
            for (Object o : drivers) {
                Class klass = (Class) o;
                output.write(klass.getName());
                output.newLine();
            }
            output.close();
            getLog().info("Wrote services file to " + outfile.toString());
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }
    
    class ServiceDirWalker extends DirectoryWalker {
        
        File baseDir;
        
        /**
         * execute passes -1, which lets DirectoryWalker descend without a depth limit.
         */
        public ServiceDirWalker(FileFilter filter, int depth) {
            super(filter,depth);
        }
        
        public void handleFile(File file, int depth, Collection results) {                       
            try {
                // The class name comes from the path: drop the base directory, ".class" and the
                // leading separator, and turn the file separator into "."; e.g. base /b and file
                // /b/org/x/Foo.class give "org.x.Foo".
                String klassName = file.getCanonicalPath().replace(
                        baseDir.getCanonicalPath(), "").replace(".class","").replace(File.separator,".").substring(1);
                // If any class fails to load, the RuntimeException below aborts the whole walk.
                Class klass = loader.loadClass(klassName);    
                // Only concrete names without "$" are kept, so interfaces, abstract, nested and
                // anonymous classes never go into the services file.
                if (serviceClass.isAssignableFrom(klass) && !klass.getName().contains("$")
                        && !Modifier.isAbstract(klass.getModifiers())) {
                    results.add(klass);
                }
            } catch (Exception x) {
                throw new RuntimeException(x);
            }            
        }
        
        public void walkIt(File f, Collection c) {
            // This must be set before walking, because handleFile strips it from every path.
            this.baseDir = f;
            try {
                super.walk(f,c);
            } catch (IOException x) {
                throw new RuntimeException(x);
            }
        }
    }        
    
    class MyURLClassLoader extends URLClassLoader {
        
        public MyURLClassLoader(URL[] urls) {
            // The thread's context class loader is the parent, so under the usual delegation it is
            // asked first.
            super(urls, Thread.currentThread().getContextClassLoader());
        }
        /**
         * Widens the protected URLClassLoader method to public, so URLs can be added after
         * construction.
         */
        public void addURL(URL url) { 
            super.addURL(url);
        }
    }
    
    class ClassFileFilter implements FileFilter {
        public boolean accept(File pathname ) {
            // Always accept a directory so that the walker will decend in.
            if (pathname.isDirectory()) {
                return true;
            }
            try {
                // Only files whose canonical path ends in .class are passed on to handleFile.
                if (pathname.getCanonicalPath().endsWith(".class") == false) {
                    return false;
                }
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
            return true;
        }
    }
}
