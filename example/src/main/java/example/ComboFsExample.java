/*
 * Runs once when the Spring Boot application starts. For each path given as an argument, it stores
 * the file's bytes through ComboS3 with the path as "name" metadata and prints the generated id
 * and uri. It then reads the file back by id to print its length and metadata, and prints a
 * presigned URL for the uri.
 */
package example;

import java.nio.file.Files;
import java.nio.file.Path;

import renrano.combofs.api.ComboS3;
import renrano.combofs.model.ComboFile;
import renrano.combofs.model.FileMeta;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Saves each file named on the command line under a generated id, reads it back and prints its presigned URL.
 */
@SpringBootApplication
public class ComboFsExample implements CommandLineRunner {

    @Autowired
    private ComboS3 comboS3;

    public static void main(String[] args) {
        SpringApplication.run(ComboFsExample.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        for (String name : args) {
            // Files.readAllBytes throws on an unreadable path, and the exception leaves run, so
            // later arguments are not processed.
            ComboFile saved = comboS3.save(Files.readAllBytes(Path.of(name)), FileMeta.build().add("name", name));
            System.out.println(name + ": id=" + saved.getId() + ", uri=" + saved.getUri());
            ComboFile read = comboS3.getComboFile(saved.getId());
            System.out.println(name + ": read back " + read.getData().length + " bytes, meta=" + read.getMeta().getData());
            System.out.println(name + ": url=" + comboS3.getUrl(saved.getUri()));
        }
    }
}
