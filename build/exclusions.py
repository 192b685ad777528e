#!/usr/bin/env python3
"""Rewrites build/excluded-sources.txt: the files of src/main/java that do not compile yet, each with the missing
types or members that stop it. Run from the project's root after `mvn -B generate-sources` (which unzips the AARs
and makes R). It compiles with kotlinc and javac directly, drops the files that fail, and repeats until the rest
compiles. With --keep, files already listed stay listed; without it every file is tried again."""
import glob, os, re, subprocess, sys, tempfile

LIST = "build/excluded-sources.txt"
M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "1.9.24"


def jar(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"


def classpath():
    out = "target/classpath.txt"
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-DincludeScope=compile",
                    f"-Dmdep.outputFile={out}"], check=True)
    return "target/aar-classes:" + open(out).read().strip()


def kotlinc_cp():
    subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:{KOTLIN}"],
                   check=True)
    jars = [jar("org.jetbrains.kotlin", a, KOTLIN) for a in
            ("kotlin-compiler-embeddable", "kotlin-stdlib", "kotlin-script-runtime", "kotlin-reflect", "kotlin-daemon-embeddable")]
    jars += glob.glob(f"{M2}/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar")[:1]
    jars += [jar("org.jetbrains", "annotations", "13.0")]
    return ":".join(jars)


def read_list():
    entries = {}
    if os.path.exists(LIST):
        for line in open(LIST):
            if line.strip() and not line.startswith("#"):
                path, _, why = line.rstrip("\n").partition("\t")
                entries[path] = why
    return entries


def write_list(entries):
    with open(LIST, "w") as f:
        f.write("# Files of src/main/java kept out of the build until what they need exists: path<TAB>missing: ...\n")
        f.write("# Made by build/exclusions.py; later work shrinks it.\n")
        for path in sorted(entries):
            f.write(f"{path}\t{entries[path]}\n")


KT_ERR = re.compile(r"^(?:e: (?:file://)?([^:\s]+\.kt):(\d+):\d+ |([^:\s]+\.kt):(\d+):\d+: error: )(.*)$")
JAVA_ERR = re.compile(r"^([^:\s]+\.java):\d+: error: (.*)$")


def short(msg, detail):
    m = re.match(r"[Uu]nresolved reference:? '?([\w.]+)", msg)
    if m:
        return m.group(1)
    m = re.match(r"package ([\w.]+) does not exist", msg)
    if m:
        return m.group(1)
    if msg.startswith("cannot find symbol") and detail:
        m = re.match(r"\s*symbol:\s+(?:class|variable|method|static)?\s*(\w+)", detail)
        if m:
            return m.group(1)
    return re.sub(r"\s+", " ", msg)[:80]


def to_src(path, root):
    rel = os.path.relpath(path, root)
    return "src/main/java/" + rel


def compile_round(cp, kcp, excluded):
    root = os.path.abspath("target/excl-src")
    subprocess.run(["rm", "-rf", root, "target/excl-out"], check=True)
    subprocess.run(["cp", "-r", "src/main/java", root], check=True)
    for p in excluded:
        try:
            os.remove(os.path.join(root, p[len("src/main/java/"):]))
        except FileNotFoundError:
            pass
    srcs = [root, os.path.abspath("stubs/lib"), os.path.abspath("target/generated-sources/r")]
    srcs = [s for s in srcs if os.path.isdir(s)]
    failed = {}
    kt = subprocess.run(["java", "-Xmx4g", "-cp", kcp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-reflect",
                         "-jvm-target", "17", "-d", "target/excl-out/k", "-classpath", cp + ":" + jar("org.jetbrains.kotlin", "kotlin-stdlib", KOTLIN)]
                        + srcs, capture_output=True, text=True)
    for line in kt.stderr.splitlines():
        m = KT_ERR.match(line)
        path = m and os.path.abspath(m.group(1) or m.group(3))
        if m and path.startswith(root):
            failed.setdefault(to_src(path, root), set()).add(short(m.group(5), None))
    if kt.returncode != 0 and not failed:
        sys.exit("kotlinc failed outside src/main/java:\n" + kt.stderr[-4000:])
    if failed:
        return failed
    javas = [os.path.join(d, f) for s in srcs for d, _, fs in os.walk(s) for f in fs if f.endswith(".java")]
    with tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as f:
        f.write("\n".join(javas))
    jc = subprocess.run(["javac", "-J-Xmx4g", "-Xmaxerrs", "100000", "-nowarn", "-proc:none", "-encoding", "UTF-8",
                         "-d", "target/excl-out/j", "-cp", cp + ":target/excl-out/k:" + jar("org.jetbrains.kotlin", "kotlin-stdlib", KOTLIN),
                         "@" + f.name], capture_output=True, text=True)
    lines = jc.stderr.splitlines()
    for i, line in enumerate(lines):
        m = JAVA_ERR.match(line)
        if m and os.path.abspath(m.group(1)).startswith(root):
            detail = next((l for l in lines[i + 1:i + 4] if "symbol:" in l), None)
            failed.setdefault(to_src(os.path.abspath(m.group(1)), root), set()).add(short(m.group(2), detail))
    if jc.returncode != 0 and not failed:
        sys.exit("javac failed outside src/main/java:\n" + jc.stderr[-4000:])
    return failed


def main():
    keep = "--keep" in sys.argv
    old = read_list()
    excluded = dict(old) if keep else {}
    cp, kcp = classpath(), kotlinc_cp()
    while True:
        failed = compile_round(cp, kcp, excluded)
        print(f"round: {len(failed)} more files fail; {len(excluded)} excluded before", flush=True)
        if not failed:
            break
        for path, why in failed.items():
            excluded[path] = "missing: " + ", ".join(sorted(why)[:8])
    write_list(excluded)
    print(f"{len(excluded)} files excluded")


main()
