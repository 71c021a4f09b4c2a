package com.galnera.apportprinter.launcher;

import com.galnera.apportprinter.core.ApportPrinterHeadless;
import com.galnera.apportprinter.gui.ApportPrinterGui;
import com.galnera.apportprinter.launcher.utils.SingleInstanceChecker;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

	public static void main(String[] args) {
		System.setProperty("log4j1.compatibility", "true");

		// Set the application root before reconfiguring logging
		URL mySource = Main.class.getProtectionDomain().getCodeSource().getLocation();
		// The code source is the jar or class directory; its parent is taken as the application
		// root.
		// The URI turns the URL's escapes, such as %20 for a space, back into the path's characters.
		File applicationRootDirectory = new File(new File(URI.create(mySource.toString())).getParent());
		// This must be set before the reconfigure below so the logging configuration can use it.
		System.setProperty("app.root", applicationRootDirectory.getAbsolutePath());

		// Reconfigure the logging
		LoggerContext ctx = LoggerContext.getContext(false);
	    // Reloads logging so the configuration sees app.root set above.
	    ctx.reconfigure();

		Logger log = LoggerFactory.getLogger(Main.class);
		log.info("=========== Starting ApportPrinter application");		
		log.debug("OS name: {}", System.getProperty("os.name"));
		log.debug("application root: {}", System.getProperty("app.root"));                 
		log.debug("Working directory: {}", System.getProperty("user.dir"));

		if (args.length > 0) {
			// Arguments were passed in
			// Start ApportPrinter in headless mode, passing the first argument as the file to use

			log.debug("Passed in {} arguments", args.length);

			for (String arg : args) {
				log.debug("Passed in argument: {}", arg);
			}

			// Only the first argument is used; any others are just logged.
			File file = new File(args[0]);

			if (file.exists()) {
				log.debug("Starting ApportPrinter in headless mode");
				ApportPrinterHeadless.startHeadless(file);
			} else {
				log.debug("Passed in argument is not a file");
			}
		} else {
			// No arguments were passed in
			// Start ApportPrinter with gui, only if no other instance is already running

			if (SingleInstanceChecker.noOtherGuiInstancesRunning()) {
				log.debug("Starting ApportPrinter with GUI");
				ApportPrinterGui.main(args);
			}
		}
	}

}
