['services', 'cli'].each { dir ->
    def lines = new File(basedir, "target/${dir}/java.lang.Runnable").readLines().sort()
    assert lines == ['sample.Alpha', 'sample.Beta']
}
assert new File(basedir, 'build.log').text.contains('ClassNotFoundException: sample.Missing')
assert !new File(basedir, 'target/missing').exists()
